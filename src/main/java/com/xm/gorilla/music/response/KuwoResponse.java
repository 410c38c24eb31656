/*
 * Holds a three-level reply. The outer object carries success, code and message beside a KuwoData
 * payload. That payload holds a version, a real-url string and a list of KuwoMusicSite entries,
 * and each of those lists KuwoCategory entries. Every field is set and read through plain
 * accessors without validation; unset objects stay null and unset ints stay 0.
 */
package com.xm.gorilla.music.response;

import java.util.List;

public class KuwoResponse {

    private boolean success;
    private String code;
    private Object msg;
    private KuwoData data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public KuwoData getData() {
        return data;
    }

    public void setData(KuwoData data) {
        this.data = data;
    }

    /**
     * Payload of the reply; its list getter returns the stored list itself rather than a copy, so
     * callers that change it change this object.
     */
    public static class KuwoData {

        private int version;
        private String kuWoRealUrl;
        private List<KuwoMusicSite> musicSiteVoList;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getKuWoRealUrl() {
            return kuWoRealUrl;
        }

        public void setKuWoRealUrl(String kuWoRealUrl) {
            this.kuWoRealUrl = kuWoRealUrl;
        }

        public List<KuwoMusicSite> getMusicSiteVoList() {
            return musicSiteVoList;
        }

        public void setMusicSiteVoList(List<KuwoMusicSite> musicSiteVoList) {
            this.musicSiteVoList = musicSiteVoList;
        }

        /**
         * One site entry with an int id, a name and its category list; setCategoryVoList keeps the
         * caller's list reference as given.
         */
        public static class KuwoMusicSite {

            private int musicId;
            private String name;
            private List<KuwoCategory> categoryVoList;

            public int getMusicId() {
                return musicId;
            }

            public void setMusicId(int musicId) {
                this.musicId = musicId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<KuwoCategory> getCategoryVoList() {
                return categoryVoList;
            }

            public void setCategoryVoList(List<KuwoCategory> categoryVoList) {
                this.categoryVoList = categoryVoList;
            }

            /**
             * One category with an id, a name and a url. Its musicId is typed Object, unlike the
             * int musicId of KuwoMusicSite, so callers must check its runtime type before reading
             * it as a number.
             */
            public static class KuwoCategory {

                private int categoryId;
                private Object musicId;
                private String name;
                private String url;

                public int getCategoryId() {
                    return categoryId;
                }

                public void setCategoryId(int categoryId) {
                    this.categoryId = categoryId;
                }

                public Object getMusicId() {
                    return musicId;
                }

                public void setMusicId(Object musicId) {
                    this.musicId = musicId;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
