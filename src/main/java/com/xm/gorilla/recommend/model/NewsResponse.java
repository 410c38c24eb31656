/*
 * Describes the JSON reply of a news list service for Gson. The top-level NewsResponse carries a
 * Status, a list of Article entries, a Cards block and several loosely typed lists. Gson fills
 * fields by reflection, matching each JSON key to the field of the same name unless
 * @SerializedName says otherwise, so the snake_case and underscore names are the wire keys and
 * must not be renamed. The getters and setters serve the app's own code; Gson does not call them.
 * A key absent from the JSON leaves an object field null and a numeric field 0, so 0 can mean
 * either a real zero or a missing value.
 */
package com.xm.gorilla.recommend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsResponse {

    private Cards cards;
    private Status status;
    /**
     * If the JSON number here is outside the int range or has a fraction, Gson fails the whole
     * parse, not just this field.
     */
    private int req_time;
    /**
     * Kept apart from the sax list below. The leading underscore is part of the key, so "_sax" and
     * "sax" are two distinct JSON entries with different types.
     */
    private String _sax;
    /**
     * Declared String, while vali below is Object. A JSON object or array under "_vali" makes the
     * parse fail.
     */
    private String _vali;
    /**
     * Object accepts any JSON value. Gson then produces a String, Double, Boolean, List or map
     * depending on what arrives, so callers must check the type.
     */
    private Object vali;
    /**
     * The element type of this list, and of the photo and sax lists, is unknown. Each element
     * therefore comes back as a generic Gson value, such as a map for a JSON object, and is not
     * typed.
     */
    private List<?> novels;
    /**
     * The main payload: each JSON object in "data" becomes an Article. This is null, not empty,
     * when the key is missing, so check for null before iterating.
     */
    private List<Article> data;
    private List<?> photo;
    private List<?> sax;

    public Cards getCards() {
        return cards;
    }

    public void setCards(Cards cards) {
        this.cards = cards;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getReq_time() {
        return req_time;
    }

    public void setReq_time(int req_time) {
        this.req_time = req_time;
    }

    public String get_sax() {
        return _sax;
    }

    public void set_sax(String _sax) {
        this._sax = _sax;
    }

    public String get_vali() {
        return _vali;
    }

    public void set_vali(String _vali) {
        this._vali = _vali;
    }

    public Object getVali() {
        return vali;
    }

    public void setVali(Object vali) {
        this.vali = vali;
    }

    public List<?> getNovels() {
        return novels;
    }

    public void setNovels(List<?> novels) {
        this.novels = novels;
    }

    public List<Article> getData() {
        return data;
    }

    public void setData(List<Article> data) {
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

    public static class Cards {
        // cards 中的键是一个固定的数字串
        @SerializedName("1595475563156")
        private CardsData payload;

        /**
         * The accessor names keep the numeric key while the field is named payload. Gson binds
         * through the annotation and never looks at these names, so renaming them does not affect
         * parsing.
         */
        public CardsData get_$1595475563156() {
            return payload;
        }

        public void set_$1595475563156(CardsData payload) {
            this.payload = payload;
        }

        public static class CardsData {

            /**
             * Elements are typed as Object, so each card entry arrives as a generic map or
             * primitive wrapper and has to be interpreted by the caller.
             */
            private List<Object> data;

            public List<Object> getData() {
                return data;
            }

            public void setData(List<Object> data) {
                this.data = data;
            }
        }
    }

    /**
     * Status of the reply. All four numbers are primitives, so a missing key reads as 0 and cannot
     * be told apart from a 0 that was sent. msg is the only field here that can be null.
     */
    public static class Status {

        private String msg;
        private int total;
        private int end;
        private int code;
        private int city_level;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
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

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getCity_level() {
            return city_level;
        }

        public void setCity_level(int city_level) {
            this.city_level = city_level;
        }
    }

    /**
     * One list entry, covering text, image and video content in a single flat class. For a given
     * entry Gson fills only the keys present, so unrelated fields stay null or 0.
     */
    public static class Article {

        private int comment_count_show;
        private int muid;
        /**
         * The only long in the class. Every other count and id here is an int and would fail the
         * parse if the value exceeded 2,147,483,647, while mtime has room for larger values.
         */
        private long mtime;
        private int style;
        /**
         * Flag-like values such as is_3pics, is_update and bpic are ints, not booleans, so Gson
         * expects JSON numbers here. A JSON true or false under these keys makes the parse fail.
         */
        private int is_3pics;
        /**
         * A nested counts object, null when the reply has no commentcount key. It is independent
         * of the flat comment_count and comment_count_show ints, which Gson fills from their own
         * keys.
         */
        private CommentCount commentcount;
        private String url;
        private String cx_uuid;
        private String author;
        private String info;
        private int reason;
        private String title;
        private int thumbscount;
        private String dataid;
        private String avatar;
        /**
         * The mixed case in org_imgCount and contentTag is part of the JSON key and must match it
         * exactly, since Gson's default field mapping is case-sensitive.
         */
        private int org_imgCount;
        private String media_show;
        private int comment_count;
        private String docid;
        private String cx_dataid;
        private String contentTag;
        /**
         * surl and wapurl are separate keys from url. Nothing here derives one from another, so
         * each may be null on its own.
         */
        private String surl;
        private String cx_pkey;
        private String intro;
        private String uuid;
        private int is_update;
        private int bpic;
        private String wapurl;
        private int type;
        private int img_count;
        private int picscount;
        private String media;
        private int video_height;
        private String thumb;
        private int time_length;
        private int video_width;
        /**
         * vid is a String while video_id is an int. They are two keys filled independently, so one
         * may be set while the other is missing.
         */
        private String vid;
        /**
         * The video numbers (height, width, length, size and id) are ints that stay 0 for entries
         * without video. A 0 width or height must be handled before the two are used as a ratio.
         */
        private int video_size;
        private String video_url;
        private int video_id;
        private String cx_infoid;
        private Card card;
        private String cx_clickid;
        /**
         * index is a String, so a numeric index in the JSON arrives as text, because Gson's string
         * reading accepts JSON numbers. It must be parsed before use as a position.
         */
        private String index;
        private List<String> showtags;
        /**
         * videos is List<?>, while thumbs and showtags are List<String>. A thumbs or showtags
         * entry that is a JSON object or array fails the parse, whereas videos takes any element.
         */
        private List<?> videos;
        /**
         * Tags are left as Object, so each may be a string or a generic map depending on the
         * reply.
         */
        private List<Object> dislikeTags;
        private List<String> thumbs;

        public int getComment_count_show() {
            return comment_count_show;
        }

        public void setComment_count_show(int comment_count_show) {
            this.comment_count_show = comment_count_show;
        }

        public int getMuid() {
            return muid;
        }

        public void setMuid(int muid) {
            this.muid = muid;
        }

        public long getMtime() {
            return mtime;
        }

        public void setMtime(long mtime) {
            this.mtime = mtime;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public int getIs_3pics() {
            return is_3pics;
        }

        public void setIs_3pics(int is_3pics) {
            this.is_3pics = is_3pics;
        }

        public CommentCount getCommentcount() {
            return commentcount;
        }

        public void setCommentcount(CommentCount commentcount) {
            this.commentcount = commentcount;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCx_uuid() {
            return cx_uuid;
        }

        public void setCx_uuid(String cx_uuid) {
            this.cx_uuid = cx_uuid;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getReason() {
            return reason;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getThumbscount() {
            return thumbscount;
        }

        public void setThumbscount(int thumbscount) {
            this.thumbscount = thumbscount;
        }

        public String getDataid() {
            return dataid;
        }

        public void setDataid(String dataid) {
            this.dataid = dataid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getOrg_imgCount() {
            return org_imgCount;
        }

        public void setOrg_imgCount(int org_imgCount) {
            this.org_imgCount = org_imgCount;
        }

        public String getMedia_show() {
            return media_show;
        }

        public void setMedia_show(String media_show) {
            this.media_show = media_show;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public String getDocid() {
            return docid;
        }

        public void setDocid(String docid) {
            this.docid = docid;
        }

        public String getCx_dataid() {
            return cx_dataid;
        }

        public void setCx_dataid(String cx_dataid) {
            this.cx_dataid = cx_dataid;
        }

        public String getContentTag() {
            return contentTag;
        }

        public void setContentTag(String contentTag) {
            this.contentTag = contentTag;
        }

        public String getSurl() {
            return surl;
        }

        public void setSurl(String surl) {
            this.surl = surl;
        }

        public String getCx_pkey() {
            return cx_pkey;
        }

        public void setCx_pkey(String cx_pkey) {
            this.cx_pkey = cx_pkey;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getIs_update() {
            return is_update;
        }

        public void setIs_update(int is_update) {
            this.is_update = is_update;
        }

        public int getBpic() {
            return bpic;
        }

        public void setBpic(int bpic) {
            this.bpic = bpic;
        }

        public String getWapurl() {
            return wapurl;
        }

        public void setWapurl(String wapurl) {
            this.wapurl = wapurl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getImg_count() {
            return img_count;
        }

        public void setImg_count(int img_count) {
            this.img_count = img_count;
        }

        public int getPicscount() {
            return picscount;
        }

        public void setPicscount(int picscount) {
            this.picscount = picscount;
        }

        public String getMedia() {
            return media;
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public int getVideo_height() {
            return video_height;
        }

        public void setVideo_height(int video_height) {
            this.video_height = video_height;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public int getTime_length() {
            return time_length;
        }

        public void setTime_length(int time_length) {
            this.time_length = time_length;
        }

        public int getVideo_width() {
            return video_width;
        }

        public void setVideo_width(int video_width) {
            this.video_width = video_width;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public int getVideo_size() {
            return video_size;
        }

        public void setVideo_size(int video_size) {
            this.video_size = video_size;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public int getVideo_id() {
            return video_id;
        }

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }

        public String getCx_infoid() {
            return cx_infoid;
        }

        public void setCx_infoid(String cx_infoid) {
            this.cx_infoid = cx_infoid;
        }

        public Card getCard() {
            return card;
        }

        public void setCard(Card card) {
            this.card = card;
        }

        public String getCx_clickid() {
            return cx_clickid;
        }

        public void setCx_clickid(String cx_clickid) {
            this.cx_clickid = cx_clickid;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public List<String> getShowtags() {
            return showtags;
        }

        public void setShowtags(List<String> showtags) {
            this.showtags = showtags;
        }

        public List<?> getVideos() {
            return videos;
        }

        public void setVideos(List<?> videos) {
            this.videos = videos;
        }

        public List<Object> getDislikeTags() {
            return dislikeTags;
        }

        public void setDislikeTags(List<Object> dislikeTags) {
            this.dislikeTags = dislikeTags;
        }

        public List<String> getThumbs() {
            return thumbs;
        }

        public void setThumbs(List<String> thumbs) {
            this.thumbs = thumbs;
        }

        /**
         * Card block nested inside an article. Numeric fields such as card_type, openType, pos and
         * the show and type flags default to 0 when absent, and every string field defaults to
         * null.
         */
        public static class Card {

            private String top_right;
            private String ad_url;
            private int card_type;
            private String enter_tag;
            private int vstyle;
            private String top_ad_pic;
            private String url;
            private int openType;
            private int show_top;
            /**
             * The _n suffix is part of the wire key. ad_pic and ad_pic_n, like top_ad_pic and
             * top_ad_pic_n, are distinct keys filled independently.
             */
            private String ad_pic_n;
            /**
             * weibo_uid is kept as a String, so a long numeric id arrives as text and is not
             * subject to the int range that limits the numeric fields of this class.
             */
            private String weibo_uid;
            private String tag;
            private int bottom_type;
            private int top_type;
            private int pos;
            private String title;
            private String card_id;
            private String top_ad_pic_n;
            private int show_bottom;
            private String ad_pic;
            private String top_right_url;

            public String getTop_right() {
                return top_right;
            }

            public void setTop_right(String top_right) {
                this.top_right = top_right;
            }

            public String getAd_url() {
                return ad_url;
            }

            public void setAd_url(String ad_url) {
                this.ad_url = ad_url;
            }

            public int getCard_type() {
                return card_type;
            }

            public void setCard_type(int card_type) {
                this.card_type = card_type;
            }

            public String getEnter_tag() {
                return enter_tag;
            }

            public void setEnter_tag(String enter_tag) {
                this.enter_tag = enter_tag;
            }

            public int getVstyle() {
                return vstyle;
            }

            public void setVstyle(int vstyle) {
                this.vstyle = vstyle;
            }

            public String getTop_ad_pic() {
                return top_ad_pic;
            }

            public void setTop_ad_pic(String top_ad_pic) {
                this.top_ad_pic = top_ad_pic;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getOpenType() {
                return openType;
            }

            public void setOpenType(int openType) {
                this.openType = openType;
            }

            public int getShow_top() {
                return show_top;
            }

            public void setShow_top(int show_top) {
                this.show_top = show_top;
            }

            public String getAd_pic_n() {
                return ad_pic_n;
            }

            public void setAd_pic_n(String ad_pic_n) {
                this.ad_pic_n = ad_pic_n;
            }

            public String getWeibo_uid() {
                return weibo_uid;
            }

            public void setWeibo_uid(String weibo_uid) {
                this.weibo_uid = weibo_uid;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public int getBottom_type() {
                return bottom_type;
            }

            public void setBottom_type(int bottom_type) {
                this.bottom_type = bottom_type;
            }

            public int getTop_type() {
                return top_type;
            }

            public void setTop_type(int top_type) {
                this.top_type = top_type;
            }

            public int getPos() {
                return pos;
            }

            public void setPos(int pos) {
                this.pos = pos;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCard_id() {
                return card_id;
            }

            public void setCard_id(String card_id) {
                this.card_id = card_id;
            }

            public String getTop_ad_pic_n() {
                return top_ad_pic_n;
            }

            public void setTop_ad_pic_n(String top_ad_pic_n) {
                this.top_ad_pic_n = top_ad_pic_n;
            }

            public int getShow_bottom() {
                return show_bottom;
            }

            public void setShow_bottom(int show_bottom) {
                this.show_bottom = show_bottom;
            }

            public String getAd_pic() {
                return ad_pic;
            }

            public void setAd_pic(String ad_pic) {
                this.ad_pic = ad_pic;
            }

            public String getTop_right_url() {
                return top_right_url;
            }

            public void setTop_right_url(String top_right_url) {
                this.top_right_url = top_right_url;
            }
        }

        /**
         * Comment counters for one article. Every field is an int defaulting to 0, and nothing
         * here is derived: total is whatever the reply sends and is not checked against show or
         * qreply.
         */
        public static class CommentCount {

            private int show;
            private int qreply;
            private int total;
            private int thread_show;
            private int qreply_show;

            public int getShow() {
                return show;
            }

            public void setShow(int show) {
                this.show = show;
            }

            public int getQreply() {
                return qreply;
            }

            public void setQreply(int qreply) {
                this.qreply = qreply;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getThread_show() {
                return thread_show;
            }

            public void setThread_show(int thread_show) {
                this.thread_show = thread_show;
            }

            public int getQreply_show() {
                return qreply_show;
            }

            public void setQreply_show(int qreply_show) {
                this.qreply_show = qreply_show;
            }
        }
    }
}
