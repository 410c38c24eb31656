/*
 * Holds a news feed as a tree of plain beans: a NewsFeed owns a list of NewsItem, and each item
 * points to a TypeData for its media lists and an ItemSource for where it came from. There is no
 * logic here. Every field starts null and is reached through its getter and setter pair. Callers
 * must null-check each level, since an item may lack typedata or source, and a TypeData may carry
 * any mix of audio, video and gallery.
 */
package com.xm.gorilla.recommend.model;

import java.util.List;

public class NewsFeed {

    /**
     * Null until setList is called. The list is stored as given, so later changes the caller makes
     * to it show through getList.
     */
    private List<NewsItem> list;

    public List<NewsItem> getList() {
        return list;
    }

    public void setList(List<NewsItem> list) {
        this.list = list;
    }

    public static class NewsItem {

        private String aid;
        private String title;
        private String summary;
        private String addltype;
        private TypeData typedata;
        private ItemSource source;
        /**
         * All the time-like fields here are kept as strings, so no parsing or time-zone handling
         * happens in this class. Comparing them as strings orders them correctly only if they
         * share one fixed-width format.
         */
        private String ext_displaytime;
        private String ext_defertime;
        private String ctime;
        private String xtime;
        private String cover;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getAddltype() {
            return addltype;
        }

        public void setAddltype(String addltype) {
            this.addltype = addltype;
        }

        public TypeData getTypedata() {
            return typedata;
        }

        public void setTypedata(TypeData typedata) {
            this.typedata = typedata;
        }

        public ItemSource getSource() {
            return source;
        }

        public void setSource(ItemSource source) {
            this.source = source;
        }

        public String getExt_displaytime() {
            return ext_displaytime;
        }

        public void setExt_displaytime(String ext_displaytime) {
            this.ext_displaytime = ext_displaytime;
        }

        public String getExt_defertime() {
            return ext_defertime;
        }

        public void setExt_defertime(String ext_defertime) {
            this.ext_defertime = ext_defertime;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getXtime() {
            return xtime;
        }

        public void setXtime(String xtime) {
            this.xtime = xtime;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public static class ItemSource {

            /**
             * Typed as Object rather than String, so the value can be of any type. Callers must
             * check its runtime type before using it as text.
             */
            private Object url;
            private String name;

            public Object getUrl() {
                return url;
            }

            public void setUrl(Object url) {
                this.url = url;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Groups the three media kinds. Each is a separate optional object, and nothing here
         * limits an item to only one of them.
         */
        public static class TypeData {

            private AudioData audio;
            private VideoData video;
            private GalleryData gallery;

            public AudioData getAudio() {
                return audio;
            }

            public void setAudio(AudioData audio) {
                this.audio = audio;
            }

            public VideoData getVideo() {
                return video;
            }

            public void setVideo(VideoData video) {
                this.video = video;
            }

            public GalleryData getGallery() {
                return gallery;
            }

            public void setGallery(GalleryData gallery) {
                this.gallery = gallery;
            }

            public static class GalleryData {

                /**
                 * The element type is left unknown (List<?>), so elements can only be read as
                 * Object, and nothing but null can be added through this reference. The same holds
                 * for the video and audio member lists.
                 */
                private List<?> members;

                public List<?> getMembers() {
                    return members;
                }

                public void setMembers(List<?> members) {
                    this.members = members;
                }
            }

            public static class VideoData {

                private List<?> members;

                public List<?> getMembers() {
                    return members;
                }

                public void setMembers(List<?> members) {
                    this.members = members;
                }
            }

            public static class AudioData {

                private List<?> members;

                public List<?> getMembers() {
                    return members;
                }

                public void setMembers(List<?> members) {
                    this.members = members;
                }
            }
        }
    }
}
