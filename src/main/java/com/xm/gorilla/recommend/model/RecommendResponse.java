/*
 * Plain data holders for one recommendation response, nested the way the payload is: the top
 * object wraps a ResponseData, which holds a ResponseStatus, a request time, a list of
 * RecommendItem and three untyped lists. Each RecommendItem carries ids, a link and a route plus a
 * ModInfo (title, urls, counts, a CommentCount and a MediaAuthor) and a CreativeInfo (scores,
 * labels, ids and a ParasInfo). Apart from nesting, every class holds only private fields, each
 * with one getter and one setter that pass the value through unchanged. No constructors are
 * declared, so a fresh object has every number at 0 and every reference at null.
 */
package com.xm.gorilla.recommend.model;

import java.util.List;

/**
 * Outermost wrapper; its only state is result.
 */
public class RecommendResponse {

    /**
     * Null on a new object until setResult is called, so callers must check it before reading
     * status or data.
     */
    private ResponseData result;

    public ResponseData getResult() {
        // Returns the stored object itself, so changes made through it are seen by every holder of
        // this response.
        return result;
    }

    public void setResult(ResponseData result) {
        this.result = result;
    }

    /**
     * Static nested class, so it can be created on its own without a RecommendResponse instance.
     */
    public static class ResponseData {

        /**
         * Null until setStatus is called.
         */
        private ResponseStatus status;
        /**
         * Stored as int, so it holds values only up to 2147483647, and an unset value reads as 0,
         * the same as a real 0.
         */
        private int req_time;
        /**
         * The field keeps its leading double underscore, and its accessors get__cre_cache and
         * set__cre_cache copy that spelling.
         */
        private String __cre_cache;
        /**
         * List<?> fixes no element type: entries read back only as Object and must be cast, and
         * setNovels accepts a list of any element type.
         */
        private List<?> novels;
        /**
         * photo and sax share the same untyped List<?> form as novels.
         */
        private List<?> photo;
        private List<?> sax;
        /**
         * The one typed list in this class; entries are RecommendItem objects in the order the
         * list holds them.
         */
        private List<RecommendItem> data;

        public ResponseStatus getStatus() {
            return status;
        }

        public void setStatus(ResponseStatus status) {
            this.status = status;
        }

        public int getReq_time() {
            return req_time;
        }

        public void setReq_time(int req_time) {
            this.req_time = req_time;
        }

        public String get__cre_cache() {
            return __cre_cache;
        }

        public void set__cre_cache(String __cre_cache) {
            this.__cre_cache = __cre_cache;
        }

        public List<?> getNovels() {
            return novels;
        }

        public void setNovels(List<?> novels) {
            this.novels = novels;
        }

        public List<RecommendItem> getData() {
            // Returns the live list, not a copy; adding or removing entries through it changes
            // this object's data.
            return data;
        }

        public void setData(List<RecommendItem> data) {
            // Stores the caller's list itself, so later changes the caller makes to that list show
            // up here; null is accepted.
            this.data = data;
        }

        public List<?> getPhoto() {
            return photo;
        }

        public void setPhoto(List<?> photo) {
            this.photo = photo;
        }

        public List<?> getSax() {
            return sax;
        }

        public void setSax(List<?> sax) {
            this.sax = sax;
        }

        /**
         * One entry of data; ids, link and route are flat fields, while modinfo and creinfo hold
         * nested objects that stay null until set.
         */
        public static class RecommendItem {

            /**
             * modid, reason and activetype are ints and read as 0 when unset; the String ids that
             * follow read as null.
             */
            private int modid;
            private String modtype;
            private String expid;
            private String dataid;
            private String pkey;
            /**
             * Separate from CreativeInfo's reason field; setting one does not change the other.
             */
            private int reason;
            private String recommend_info;
            private String comment_id;
            private String link;
            private String newsid;
            /**
             * This field is exposed through getActiontype and setActiontype, so the accessor name
             * and the field name are spelled differently.
             */
            private int activetype;
            private String routeuri;
            private ModInfo modinfo;
            private CreativeInfo creinfo;

            public int getModid() {
                return modid;
            }

            public void setModid(int modid) {
                this.modid = modid;
            }

            public String getModtype() {
                return modtype;
            }

            public void setModtype(String modtype) {
                this.modtype = modtype;
            }

            public String getExpid() {
                return expid;
            }

            public void setExpid(String expid) {
                this.expid = expid;
            }

            public String getDataid() {
                return dataid;
            }

            public void setDataid(String dataid) {
                this.dataid = dataid;
            }

            public String getPkey() {
                return pkey;
            }

            public void setPkey(String pkey) {
                this.pkey = pkey;
            }

            public int getReason() {
                return reason;
            }

            public void setReason(int reason) {
                this.reason = reason;
            }

            public String getRecommend_info() {
                return recommend_info;
            }

            public void setRecommend_info(String recommend_info) {
                this.recommend_info = recommend_info;
            }

            public String getComment_id() {
                return comment_id;
            }

            public void setComment_id(String comment_id) {
                this.comment_id = comment_id;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getNewsid() {
                return newsid;
            }

            public void setNewsid(String newsid) {
                this.newsid = newsid;
            }

            /**
             * Reads activetype, the field declared above, despite the accessor's different
             * spelling.
             */
            public int getActiontype() {
                return activetype;
            }

            public void setActiontype(int activetype) {
                this.activetype = activetype;
            }

            public String getRouteuri() {
                return routeuri;
            }

            public void setRouteuri(String routeuri) {
                this.routeuri = routeuri;
            }


            public ModInfo getModinfo() {
                return modinfo;
            }

            public void setModinfo(ModInfo modinfo) {
                this.modinfo = modinfo;
            }

            public CreativeInfo getCreinfo() {
                return creinfo;
            }

            public void setCreinfo(CreativeInfo creinfo) {
                this.creinfo = creinfo;
            }


            /**
             * Nested data for creinfo: score and label strings, id strings, a ParasInfo under
             * paras and an untyped __parent list.
             */
            public static class CreativeInfo {

                /**
                 * The is_ fields are ints, not booleans, so any int value can be stored; unset
                 * reads as 0.
                 */
                private int is_update;
                /**
                 * Its own copy, independent of the dataid fields in RecommendItem, ModInfo and
                 * ParasInfo; nothing in these classes keeps them equal.
                 */
                private String dataid;
                private int sub_reason;
                private String uuid;
                private int is_3pics;
                private int bpic;
                /**
                 * Null until setParas is called.
                 */
                private ParasInfo paras;
                private String cx_uuid;
                private int is_multi_pic;
                private String strategy_id;
                private String cx_dataid;
                private String info;
                /**
                 * rank_score and recall_score are Strings, so a caller wanting a number must parse
                 * them and handle null.
                 */
                private String rank_score;
                private String recall_score;
                private String fp_iid;
                private int reason;
                /**
                 * int field; an unset value reads as 0.
                 */
                private int expire_time;
                private String recall_label;
                private String cx_infoid;
                private String iid;
                private String cx_pkey;
                /**
                 * Untyped list, with the leading double underscore carried into its accessor
                 * names; entries read back only as Object.
                 */
                private List<?> __parent;

                public int getIs_update() {
                    return is_update;
                }

                public void setIs_update(int is_update) {
                    this.is_update = is_update;
                }

                public String getDataid() {
                    return dataid;
                }

                public void setDataid(String dataid) {
                    this.dataid = dataid;
                }

                public int getSub_reason() {
                    return sub_reason;
                }

                public void setSub_reason(int sub_reason) {
                    this.sub_reason = sub_reason;
                }

                public String getUuid() {
                    return uuid;
                }

                public void setUuid(String uuid) {
                    this.uuid = uuid;
                }

                public int getIs_3pics() {
                    return is_3pics;
                }

                public void setIs_3pics(int is_3pics) {
                    this.is_3pics = is_3pics;
                }

                public int getBpic() {
                    return bpic;
                }

                public void setBpic(int bpic) {
                    this.bpic = bpic;
                }

                public ParasInfo getParas() {
                    return paras;
                }

                public void setParas(ParasInfo paras) {
                    this.paras = paras;
                }

                public String getCx_uuid() {
                    return cx_uuid;
                }

                public void setCx_uuid(String cx_uuid) {
                    this.cx_uuid = cx_uuid;
                }

                public int getIs_multi_pic() {
                    return is_multi_pic;
                }

                public void setIs_multi_pic(int is_multi_pic) {
                    this.is_multi_pic = is_multi_pic;
                }

                public String getStrategy_id() {
                    return strategy_id;
                }

                public void setStrategy_id(String strategy_id) {
                    this.strategy_id = strategy_id;
                }

                public String getCx_dataid() {
                    return cx_dataid;
                }

                public void setCx_dataid(String cx_dataid) {
                    this.cx_dataid = cx_dataid;
                }

                public String getInfo() {
                    return info;
                }

                public void setInfo(String info) {
                    this.info = info;
                }

                public String getRank_score() {
                    return rank_score;
                }

                public void setRank_score(String rank_score) {
                    this.rank_score = rank_score;
                }

                public String getRecall_score() {
                    return recall_score;
                }

                public void setRecall_score(String recall_score) {
                    this.recall_score = recall_score;
                }

                public String getFp_iid() {
                    return fp_iid;
                }

                public void setFp_iid(String fp_iid) {
                    this.fp_iid = fp_iid;
                }

                public int getReason() {
                    return reason;
                }

                public void setReason(int reason) {
                    this.reason = reason;
                }

                public int getExpire_time() {
                    return expire_time;
                }

                public void setExpire_time(int expire_time) {
                    this.expire_time = expire_time;
                }

                public String getRecall_label() {
                    return recall_label;
                }

                public void setRecall_label(String recall_label) {
                    this.recall_label = recall_label;
                }

                public String getCx_infoid() {
                    return cx_infoid;
                }

                public void setCx_infoid(String cx_infoid) {
                    this.cx_infoid = cx_infoid;
                }

                public String getIid() {
                    return iid;
                }

                public void setIid(String iid) {
                    this.iid = iid;
                }

                public String getCx_pkey() {
                    return cx_pkey;
                }

                public void setCx_pkey(String cx_pkey) {
                    this.cx_pkey = cx_pkey;
                }

                public List<?> get__parent() {
                    return __parent;
                }

                public void set__parent(List<?> __parent) {
                    this.__parent = __parent;
                }

                /**
                 * Three independent String fields; none is tied to the same-named fields in the
                 * enclosing classes.
                 */
                public static class ParasInfo {

                    private String dataid;
                    private String pkey;
                    private String infoid;

                    public String getDataid() {
                        return dataid;
                    }

                    public void setDataid(String dataid) {
                        this.dataid = dataid;
                    }

                    public String getPkey() {
                        return pkey;
                    }

                    public void setPkey(String pkey) {
                        this.pkey = pkey;
                    }

                    public String getInfoid() {
                        return infoid;
                    }

                    public void setInfoid(String infoid) {
                        this.infoid = infoid;
                    }
                }
            }


            /**
             * Nested data for modinfo: int counts, String title and urls, a CommentCount, a
             * MediaAuthor and three lists.
             */
            public static class ModInfo {

                private CommentCount commentcount;
                private String commentid;
                private String dataid;
                private MediaAuthor media;
                /**
                 * picscount and thumbscount are stored apart from the thumbs list; setThumbs
                 * leaves thumbscount as it was, and nothing checks that they match.
                 */
                private int picscount;
                private int showcomment;
                private int style;
                private int thumbscount;
                private String title;
                private int type;
                private String url;
                private String wapurl;
                /**
                 * List<?> accepts a list of any element type, but only null can be added through a
                 * reference of this type.
                 */
                private List<?> showtags;
                /**
                 * Declared as List<Object>, so setThumbs accepts only a List<Object> and not, for
                 * example, a List<String>, though entries of any type may be added to it.
                 */
                private List<Object> thumbs;
                private List<?> videos;

                public CommentCount getCommentcount() {
                    return commentcount;
                }

                public void setCommentcount(CommentCount commentcount) {
                    this.commentcount = commentcount;
                }

                public String getCommentid() {
                    return commentid;
                }

                public void setCommentid(String commentid) {
                    this.commentid = commentid;
                }

                public String getDataid() {
                    return dataid;
                }

                public void setDataid(String dataid) {
                    this.dataid = dataid;
                }

                public MediaAuthor getMedia() {
                    return media;
                }

                public void setMedia(MediaAuthor media) {
                    this.media = media;
                }

                public int getPicscount() {
                    return picscount;
                }

                public void setPicscount(int picscount) {
                    this.picscount = picscount;
                }

                public int getShowcomment() {
                    return showcomment;
                }

                public void setShowcomment(int showcomment) {
                    this.showcomment = showcomment;
                }

                public int getStyle() {
                    return style;
                }

                public void setStyle(int style) {
                    this.style = style;
                }

                public int getThumbscount() {
                    return thumbscount;
                }

                public void setThumbscount(int thumbscount) {
                    this.thumbscount = thumbscount;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getWapurl() {
                    return wapurl;
                }

                public void setWapurl(String wapurl) {
                    this.wapurl = wapurl;
                }

                public List<?> getShowtags() {
                    return showtags;
                }

                public void setShowtags(List<?> showtags) {
                    this.showtags = showtags;
                }

                public List<Object> getThumbs() {
                    return thumbs;
                }

                public void setThumbs(List<Object> thumbs) {
                    this.thumbs = thumbs;
                }

                public List<?> getVideos() {
                    return videos;
                }

                public void setVideos(List<?> videos) {
                    this.videos = videos;
                }

                /**
                 * Five int counters, each 0 when unset; total is stored as given, not summed from
                 * the others.
                 */
                public static class CommentCount {

                    private int thread_show;
                    private int qreply;
                    private int qreply_show;
                    private int total;
                    private int show;

                    public int getThread_show() {
                        return thread_show;
                    }

                    public void setThread_show(int thread_show) {
                        this.thread_show = thread_show;
                    }

                    public int getQreply() {
                        return qreply;
                    }

                    public void setQreply(int qreply) {
                        this.qreply = qreply;
                    }

                    public int getQreply_show() {
                        return qreply_show;
                    }

                    public void setQreply_show(int qreply_show) {
                        this.qreply_show = qreply_show;
                    }

                    public int getTotal() {
                        return total;
                    }

                    public void setTotal(int total) {
                        this.total = total;
                    }

                    public int getShow() {
                        return show;
                    }

                    public void setShow(int show) {
                        this.show = show;
                    }
                }

                /**
                 * weibo_uid is the only long field in these classes; the other numbers are ints.
                 */
                public static class MediaAuthor {

                    private String datastruct;
                    private int status;
                    private int muid;
                    /**
                     * A long holds ids above 2147483647, which the int muid above cannot.
                     */
                    private long weibo_uid;
                    private String name;
                    private String avatar;
                    private int original;
                    private String intro;
                    private int verified_type;
                    private String verified_reason;
                    /**
                     * tags, badges and badgewear are plain Object, so any value fits and callers
                     * must check its type before use.
                     */
                    private Object tags;
                    private Object badges;
                    private Object badgewear;

                    public String getDatastruct() {
                        return datastruct;
                    }

                    public void setDatastruct(String datastruct) {
                        this.datastruct = datastruct;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public void setStatus(int status) {
                        this.status = status;
                    }

                    public int getMuid() {
                        return muid;
                    }

                    public void setMuid(int muid) {
                        this.muid = muid;
                    }

                    public long getWeibo_uid() {
                        return weibo_uid;
                    }

                    public void setWeibo_uid(long weibo_uid) {
                        this.weibo_uid = weibo_uid;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getAvatar() {
                        return avatar;
                    }

                    public void setAvatar(String avatar) {
                        this.avatar = avatar;
                    }

                    public int getOriginal() {
                        return original;
                    }

                    public void setOriginal(int original) {
                        this.original = original;
                    }

                    public String getIntro() {
                        return intro;
                    }

                    public void setIntro(String intro) {
                        this.intro = intro;
                    }

                    public int getVerified_type() {
                        return verified_type;
                    }

                    public void setVerified_type(int verified_type) {
                        this.verified_type = verified_type;
                    }

                    public String getVerified_reason() {
                        return verified_reason;
                    }

                    public void setVerified_reason(String verified_reason) {
                        this.verified_reason = verified_reason;
                    }

                    public Object getTags() {
                        return tags;
                    }

                    public void setTags(Object tags) {
                        this.tags = tags;
                    }

                    public Object getBadges() {
                        return badges;
                    }

                    public void setBadges(Object badges) {
                        this.badges = badges;
                    }

                    public Object getBadgewear() {
                        return badgewear;
                    }

                    public void setBadgewear(Object badgewear) {
                        this.badgewear = badgewear;
                    }
                }
            }
        }

        /**
         * Status block of ResponseData: a msg string and four int fields, each 0 when unset.
         */
        public static class ResponseStatus {

            private String msg;
            /**
             * An object built without setCode reads as code 0.
             */
            private int code;
            private int total;
            /**
             * Stored independently of total; no relation between the two is enforced.
             */
            private int end;
            private int city_level;

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getEnd() {
                return end;
            }

            public void setEnd(int end) {
                this.end = end;
            }

            public int getCity_level() {
                return city_level;
            }

            public void setCity_level(int city_level) {
                this.city_level = city_level;
            }
        }
    }
}
