/*
 * Connects the app to three forums that share one JSON mobile API, picking the server, the saved
 * keys and the post form from Gorilla's current type (121, 123 or 130). Each column key maps to a
 * TypeName record that holds a type code, a sort or module name, a list URL, a shared form builder
 * and a shared list parser. Loads run on a new thread: a form is built from shared fields (mParam,
 * mPage, mContentPage, mBoardID, mTopicID), posted through the inherited loader, decoded into
 * pageSource and parsed into the cache managers, and then the page counter advances before the
 * callback fires. Login saves a token, a secret and a uid under per-type preference keys, and
 * replies and new topics later send them with a JSON body built from mMessage, mSubject and
 * mReplyID.
 */
package com.xm.gorilla.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.net.DataCallbacks;
import com.xm.gorilla.net.PageDownloadListener;
import com.xm.gorilla.util.HashUtil;
import com.xm.gorilla.util.JSONHelper;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.TimeFormat;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.gorilla.model.BbsFirstItem;
import me.gorilla.model.BbsSecondItem;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum adapter for the three servers, reached through getInstance. The switches on Gorilla's type
 * choose per-server keys and URLs, and the column table in mHashMap drives list loading.
 */
public class Ling extends BbsSite {

	/**
	 * Values of the "rs" field in every response. Parsers that read it with optInt see a missing
	 * field as 0, so such a response takes the LING_RS_ERROR branch.
	 */
	private static final int LING_RS_ERROR = 0;
	private static final int LING_RS_SUCCESS = 1;

    /**
     * The news-list endpoint serves only the module-based columns. All other columns of this
     * server post to the topic-list endpoint below.
     */
    private static final String LING_NEWSLIST_URL = "http://www.lingtui.cn/lingtui/app/web/index.php?r=portal/newslist";
    private static final String LING_TOPLIST_URL = "http://www.lingtui.cn/mobcent/app/web/index.php?r=forum/topiclist";
    /**
     * getContentPostURL returns this for every type below 100.
     */
    private static final String LING_CONTENTURL = "http://www.lingtui.cn/lingtui/app/web/index.php?r=forum/postlist";

    /**
     * Used for types 200 and up: column lists go to the first URL, and the second is the content
     * URL that getContentPostURL returns.
     */
    private static final String MASSAGE_TOPLIST_URL = "http://bbs.amyts.com/mobcent/app/web/index.php?r=forum/topiclist";
    private static final String MASSAGE_CONTENTURL = "http://bbs.amyts.com/mobcent/app/web/index.php?r=forum/postlist";

    /**
     * Used for types 100 to 199, in the same way as the pair above.
     */
    private static final String PHONE_TOPLIST_URL = "http://www.wjttl.com/mobcent/app/web/index.php?r=forum/topiclist";
    private static final String PHONE_CONTENTURL = "http://www.wjttl.com/mobcent/app/web/index.php?r=forum/postlist";

    /**
     * Preference keys for the server chosen by type 121. The getters and updaters below pick the
     * LING_, PHONE_ or DOCTOR_ key with the same switch on Gorilla's type, so each server keeps
     * its own login state.
     */
    private static final String LING_POST_DRAFT_SUBJECT = "ling_draft_subject";
    private static final String LING_POST_DRAFT_MESSAGE = "ling_draft_message";
    private static final String LING_USER_NAME = "ling_user_name";
    private static final String LING_PASS_WORD = "ling_pass_word";
    private static final String LING_USER_AUTHOR = "ling_user_author";
    private static final String LING_USER_ID = "ling_user_id";
    private static final String LING_TOKEN_ID = "ling_token_id";
    private static final String LING_REPLY_DRAFT = "ling_reply_draft";
    /**
     * Holds the same string as LING_REPLY_DRAFT. getReplyDraftScheme returns it whatever the type,
     * so all three servers share one reply draft slot.
     */
    private static final String REPLY_DRAFT = "ling_reply_draft";

    /**
     * Keys for type 130. The user name, password, author, uid and token keys are reached through
     * the scheme getters and the token helpers.
     */
    private static final String DOCTOR_POST_DRAFT_SUBJECT = "doctor_draft_subject";
    private static final String DOCTOR_POST_DRAFT_MESSAGE = "doctor_draft_message";
    private static final String DOCTOR_USER_NAME = "doctor_user_name";
    private static final String DOCTOR_PASS_WORD = "doctor_pass_word";
    private static final String DOCTOR_USER_AUTHOR = "doctor_user_author";
    private static final String DOCTOR_USER_ID = "doctor_user_id";
    private static final String DOCTOR_TOKEN_ID = "doctor_token_id";
    private static final String DOCTOR_REPLY_DRAFT = "doctor_reply_draft";

    /**
     * Keys for type 123, reached the same way as the other two groups.
     */
    private static final String PHONE_POST_DRAFT_SUBJECT = "phone_draft_subject";
    private static final String PHONE_POST_DRAFT_MESSAGE = "phone_draft_message";
    private static final String PHONE_USER_NAME = "phone_user_name";
    private static final String PHONE_PASS_WORD = "phone_pass_word";
    private static final String PHONE_USER_AUTHOR = "phone_user_author";
    private static final String PHONE_USER_ID = "phone_user_id";
    private static final String PHONE_TOKEN_ID = "phone_token_id";
    private static final String PHONE_REPLY_DRAFT = "phone_reply_draft";

    /**
     * Both draft keys point at the LING_ values, so the subject and message drafts are shared
     * across all types as well.
     */
    private static final String POST_DRAFT_SUBJECT = LING_POST_DRAFT_SUBJECT;
    private static final String POST_DRAFT_MESSAGE = LING_POST_DRAFT_MESSAGE;

    /**
     * Sent as the content type on every loader.load call here, to match the UrlEncodedFormEntity
     * bodies.
     */
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Four spaces used as a separator inside built titles, and as the leading indent of every
     * reply body in secondListParser.
     */
    private static final String SPACE = "    ";

    /**
     * Type codes fall in three ranges, and getContentPostURL and getContentPostEntity depend on
     * them: below 100 is the first server, 100–199 is type 123's server, and 200 and up is type
     * 130's server. Several column keys share one code and differ only in their sort name. A new
     * code must stay inside its server's range and needs a board id case in TypeName.
     */
    private static final int LING_TOPIC_LIST_TYPE = 0;
    private static final int LING_ACTIVITY_TYPE = 1;
    private static final int LING_HALL_TALK_TYPE = 2;
    private static final int LING_HALL_NEWS_TYPE = 3;
    private static final int LING_HALL_3C_TYPE = 4;
    private static final int LING_HALL_QA_TYPE = 5;
    private static final int LING_HALL_COMPUTER_TYPE = 6;
    private static final int LING_HALL_PHONE_TYPE = 7;
    private static final int LING_HALL_STORY_TYPE = 9;
    private static final int LING_HALL_MONEY_TYPE = 10;
    private static final int LING_HALL_HEALTH_TYPE = 11;
    private static final int LING_HALL_SOUL_TYPE = 12;
    private static final int LING_HALL_GUESS_TYPE = 13;
    private static final int LING_HALL_MUSIC_TYPE = 14;
    private static final int LING_HALL_VOICE_TYPE = 15;
    private static final int LING_HALL_BBS_TYPE = 16;
    private static final int LING_HALL_TIANYANG_TYPE = 17;
    private static final int LING_LIFE_HIRE_TYPE = 18;
    private static final int LING_LIFE_WORK_TYPE = 19;
    private static final int LING_LIFE_FRIENDS_TYPE = 20;
    /**
     * The value 8 sits out of order in this list, but it still falls in the below-100 range like
     * the others.
     */
    private static final int LING_LIFE_SUPPLY_TYPE = 8;
    private static final int LING_LIFE_GOODS_TYPE = 26;
    private static final int LING_LIFE_BUY_TYPE = 27;
    private static final int LING_LIFE_SERVICE_TYPE = 28;
    private static final int LING_GORILLA_TALK_TYPE = 29;
    private static final int LING_GORILLA_SHARE_TYPE = 30;
    private static final int LING_GORILLA_USEAGE_TYPE = 31;
    private static final int LING_GORILLA_SUGGEST_TYPE = 32;
    /**
     * 100 is the lower bound of this server's range, and it is also the only code that
     * phoneIsValidateColumn rejects.
     */
    private static final int PHONE_HOMEPAGE_LIST_TYPE = 100;
    private static final int PHONE_SOFTWARE_LIST_TYPE = 101;
    private static final int PHONE_PHONE_SOFTWARE_LIST_TYPE = 102;
    private static final int PHONE_MASSAGE_LIST_TYPE = 103;
    private static final int PHONE_ENT_LIST_TYPE = 104;
    /**
     * 200 is the lower bound of this server's range, and it is also the only code that
     * doctorIsValidateColumn rejects.
     */
    private static final int DOCTOR_BBS_HOMEPAGE_LIST_TYPE = 200;
    private static final int DOCTOR_BBS_MASSAGE_LIST_TYPE = 201;
    private static final int DOCTOR_BBS_BONE_LIST_TYPE = 202;
    private static final int DOCTOR_BBS_ACUPUNCTURE_LIST_TYPE = 203;
    private static final int DOCTOR_BBS_PULL_LIST_TYPE = 204;
    private static final int DOCTOR_BBS_PHYSICAL_LIST_TYPE = 205;
    private static final int DOCTOR_BBS_SCRAPING_LIST_TYPE = 206;
    private static final int DOCTOR_BBS_QA_LIST_TYPE = 207;
    private static final int DOCTOR_BBS_SHARE_LIST_TYPE = 208;
    private static final int DOCTOR_BBS_DOC_LIST_TYPE = 209;
    private static final int DOCTOR_BBS_TALK_LIST_TYPE = 210;
    private static final int DOCTOR_BBS_BABY_LIST_TYPE = 211;
    private static final int DOCTOR_BBS_RESOURCE_LIST_TYPE = 212;
    private static final int DOCTOR_BBS_SHOP_LIST_TYPE = 213;
    private static final int DOCTOR_BBS_BBS_LIST_TYPE = 214;

    /**
     * postNew rejects a message shorter than this. For example "abcd" (length 4) gets the
     * too-short error, and "abcde" (length 5) is sent.
     */
    private static final int MESSAGE_MINIMUM_LENGTH = 5;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Ling instance;

    /**
     * First-list page number. firstListInit resets it to 1 and each successful loadFirstList
     * raises it by one. The topic and news form builders read it when they build a request.
     */
    private int mPage = 1;
    private int mType;
    private Boolean mIsLingLogin;
    private Boolean mIsPhoneLogin;
    private Boolean mIsDoctorLogin;
    /**
     * Appended to every reply message in getReplyFormEntity. Messages from postNew do not get it.
     */
    private String fromGorilla;
    /**
     * Filled by secondListInit from the selected cached first-list item. The content form builders
     * send them, and PostReplyContent uses mTopicID as tid.
     */
    private String mBoardID;
    /**
     * lingGetJsonData reads this and then sets it to null, so a quote id marks only the next reply
     * as a quote.
     */
    private String mReplyID;//引用回复
    private String mTopicID;
    private Boolean mHasNext;
    private Boolean mFirstHasNext;
    /**
     * Starts at 1 in secondListInit and grows by one after each successful loadSecondList, so
     * "more" asks for the next page.
     */
    private int mContentPage;//帖子页数
    /**
     * mSubject and mMessage are set just before a form is built: by postNew for a new topic, and
     * by getReplyFormEntity for a reply. lingGetJsonData then reads them.
     */
    private String mSubject;//帖子添加，主题
    private String mMessage;//帖子添加，内容
    /**
     * The current column key. loadFirstList sets it from Gorilla's column, and it is the key into
     * mHashMap for the form builders, for loadSecondList and for the fid in PostContent and
     * PostReplyContent, so a list must have been loaded before any of those run.
     */
    private String mParam;
    private String mQuote; // 引用回复
    private String mPassWord;
    private String mUserName;
    /**
     * Maps each column key to its TypeName. It is filled once in the constructor and only read
     * after that.
     */
    private HashMap<String, TypeName> mHashMap;

    /**
     * Builds the column table. One instance of each form builder and each parser is shared by many
     * entries, because they keep no state of their own and read mParam and mPage when called.
     */
    public Ling() {
        LogUtil.debug("ling ");
        fromGorilla = "<br/>来自:畅游助手";
        // These builders look up mHashMap.get(mParam) when they run, so the entry they serve is
        // the current column, not the entry that holds them.
        LingTopicListFormEntity topicListFormEntity = new LingTopicListFormEntity();
        LingNewsListFormEntity newsListFormEntity = new LingNewsListFormEntity();
        mHashMap = new HashMap<>();
        LingTopicMainList lingTopicMainList = new LingTopicMainList();
        LingNewsMainList lingNewsMainList = new LingNewsMainList();
        // Board ids are not passed here: TypeName derives each one from the type code, so these
        // entries differ only in type.
        mHashMap.put("ling_activity", new TypeName(LING_ACTIVITY_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_talk_all", new TypeName(LING_HALL_TALK_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_news_all", new TypeName(LING_HALL_NEWS_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_3c_all", new TypeName(LING_HALL_3C_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_life_hire_all", new TypeName(LING_LIFE_HIRE_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_life_work_all", new TypeName(LING_LIFE_WORK_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_life_friends_all", new TypeName(LING_LIFE_FRIENDS_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_life_supply_all", new TypeName(LING_LIFE_SUPPLY_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_life_goods_all", new TypeName(LING_LIFE_GOODS_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_life_buy_all", new TypeName(LING_LIFE_BUY_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_life_service_all", new TypeName(LING_LIFE_SERVICE_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_gorilla_talk_all", new TypeName(LING_GORILLA_TALK_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_gorilla_share_all", new TypeName(LING_GORILLA_SHARE_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_gorilla_useage_all", new TypeName(LING_GORILLA_USEAGE_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_gorilla_suggest_all", new TypeName(LING_GORILLA_SUGGEST_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_qa_all", new TypeName(LING_HALL_QA_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_computer_all", new TypeName(LING_HALL_COMPUTER_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        // The same type, and so the same board, appears with the sort names "new", "essence" and
        // "top". LingTopicListFormEntity sends the name as sortby.
        mHashMap.put("ling_computer_new", new TypeName(LING_HALL_COMPUTER_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_computer_essence", new TypeName(LING_HALL_COMPUTER_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_computer_top", new TypeName(LING_HALL_COMPUTER_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_phone_all", new TypeName(LING_HALL_PHONE_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_phone_new", new TypeName(LING_HALL_PHONE_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_phone_essence", new TypeName(LING_HALL_PHONE_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_phone_top", new TypeName(LING_HALL_PHONE_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_story_all", new TypeName(LING_HALL_STORY_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_story_new", new TypeName(LING_HALL_STORY_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_story_essence", new TypeName(LING_HALL_STORY_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_story_top", new TypeName(LING_HALL_STORY_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_money_all", new TypeName(LING_HALL_MONEY_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_money_new", new TypeName(LING_HALL_MONEY_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_money_essence", new TypeName(LING_HALL_MONEY_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_money_top", new TypeName(LING_HALL_MONEY_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_health_all", new TypeName(LING_HALL_HEALTH_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_health_new", new TypeName(LING_HALL_HEALTH_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_health_essence", new TypeName(LING_HALL_HEALTH_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_health_top", new TypeName(LING_HALL_HEALTH_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_soul_all", new TypeName(LING_HALL_SOUL_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_soul_new", new TypeName(LING_HALL_SOUL_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_soul_essence", new TypeName(LING_HALL_SOUL_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_soul_top", new TypeName(LING_HALL_SOUL_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_guess_all", new TypeName(LING_HALL_GUESS_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_music_all", new TypeName(LING_HALL_MUSIC_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_tianyang_all", new TypeName(LING_HALL_TIANYANG_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_voice_all", new TypeName(LING_HALL_VOICE_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_voice_new", new TypeName(LING_HALL_VOICE_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_voice_essence", new TypeName(LING_HALL_VOICE_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_voice_top", new TypeName(LING_HALL_VOICE_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_bbs_all", new TypeName(LING_HALL_BBS_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_bbs_new", new TypeName(LING_HALL_BBS_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_bbs_essence", new TypeName(LING_HALL_BBS_TYPE, "essence", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_bbs_top", new TypeName(LING_HALL_BBS_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));

        // Type 0 gives board id "0" in TypeName, and lingIsValidateColumn hides the post button
        // for these columns.
        mHashMap.put("ling_new", new TypeName(LING_TOPIC_LIST_TYPE, "new", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_all", new TypeName(LING_TOPIC_LIST_TYPE, "all", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_marrow", new TypeName(LING_TOPIC_LIST_TYPE, "marrow", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));
        mHashMap.put("ling_top", new TypeName(LING_TOPIC_LIST_TYPE, "top", LING_TOPLIST_URL, topicListFormEntity, lingTopicMainList));

        // News columns: the name field holds a module id, which LingNewsListFormEntity sends as
        // moduleId. For example "ling_hot" sends moduleId=3. They also use type 0, so the button
        // is hidden here too.
        mHashMap.put("ling_hot", new TypeName(LING_TOPIC_LIST_TYPE, "3", LING_NEWSLIST_URL, newsListFormEntity, lingNewsMainList));
        mHashMap.put("ling_friends", new TypeName(LING_TOPIC_LIST_TYPE, "8", LING_NEWSLIST_URL, newsListFormEntity, lingNewsMainList));
        mHashMap.put("ling_concern", new TypeName(LING_TOPIC_LIST_TYPE, "9", LING_NEWSLIST_URL, newsListFormEntity, lingNewsMainList));
        mHashMap.put("ling_favorites", new TypeName(LING_TOPIC_LIST_TYPE, "10", LING_NEWSLIST_URL, newsListFormEntity, lingNewsMainList));
        mHashMap.put("ling_nearby", new TypeName(LING_TOPIC_LIST_TYPE, "14", LING_NEWSLIST_URL, newsListFormEntity, lingNewsMainList));

        // These use type 123's list endpoint and codes 100–104, which send their content requests
        // to PHONE_CONTENTURL. They reuse the same topic parser as the first server.
        PhoneTopicListFormEntity phoneTopicListFormEntity = new PhoneTopicListFormEntity();
        // The homepage uses type 100, so it gets board "0" and phoneIsValidateColumn hides the
        // post button for it.
        mHashMap.put("phone_homepage", new TypeName(PHONE_HOMEPAGE_LIST_TYPE, "new", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_software_new", new TypeName(PHONE_SOFTWARE_LIST_TYPE, "new", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_software_all", new TypeName(PHONE_SOFTWARE_LIST_TYPE, "all", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_software_essence", new TypeName(PHONE_SOFTWARE_LIST_TYPE, "essence", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_software_top", new TypeName(PHONE_SOFTWARE_LIST_TYPE, "top", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_phone_software_new", new TypeName(PHONE_PHONE_SOFTWARE_LIST_TYPE, "new", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_phone_software_all", new TypeName(PHONE_PHONE_SOFTWARE_LIST_TYPE, "all", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_phone_software_essence", new TypeName(PHONE_PHONE_SOFTWARE_LIST_TYPE, "essence", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_massage_new", new TypeName(PHONE_MASSAGE_LIST_TYPE, "new", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_massage_all", new TypeName(PHONE_MASSAGE_LIST_TYPE, "all", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_massage_essence", new TypeName(PHONE_MASSAGE_LIST_TYPE, "essence", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_ent_new", new TypeName(PHONE_ENT_LIST_TYPE, "new", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_ent_all", new TypeName(PHONE_ENT_LIST_TYPE, "all", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));
        mHashMap.put("phone_ent_essence", new TypeName(PHONE_ENT_LIST_TYPE, "essence", PHONE_TOPLIST_URL, phoneTopicListFormEntity, lingTopicMainList));

        // Type 130's columns, with codes 200–214 and MASSAGE_TOPLIST_URL. Content requests for
        // them go to MASSAGE_CONTENTURL.
        MassageTopicListFormEntity massageTopicListFormEntity = new MassageTopicListFormEntity();
        // The homepage uses type 200, so it gets board "0" and no post button.
        mHashMap.put("doctor_bbs_homepage", new TypeName(DOCTOR_BBS_HOMEPAGE_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_massage_all", new TypeName(DOCTOR_BBS_MASSAGE_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_massage_new", new TypeName(DOCTOR_BBS_MASSAGE_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_massage_essence", new TypeName(DOCTOR_BBS_MASSAGE_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_massage_top", new TypeName(DOCTOR_BBS_MASSAGE_LIST_TYPE, "top", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_bone_all", new TypeName(DOCTOR_BBS_BONE_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_bone_new", new TypeName(DOCTOR_BBS_BONE_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_bone_essence", new TypeName(DOCTOR_BBS_BONE_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_acupuncture_all", new TypeName(DOCTOR_BBS_ACUPUNCTURE_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_acupuncture_new", new TypeName(DOCTOR_BBS_ACUPUNCTURE_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_acupuncture_essence", new TypeName(DOCTOR_BBS_ACUPUNCTURE_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_pull_all", new TypeName(DOCTOR_BBS_PULL_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_pull_new", new TypeName(DOCTOR_BBS_PULL_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_pull_essence", new TypeName(DOCTOR_BBS_PULL_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_physical_all", new TypeName(DOCTOR_BBS_PHYSICAL_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_physical_new", new TypeName(DOCTOR_BBS_PHYSICAL_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_physical_essence", new TypeName(DOCTOR_BBS_PHYSICAL_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_scraping_all", new TypeName(DOCTOR_BBS_SCRAPING_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_scraping_new", new TypeName(DOCTOR_BBS_SCRAPING_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_scraping_essence", new TypeName(DOCTOR_BBS_SCRAPING_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_qa_all", new TypeName(DOCTOR_BBS_QA_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_qa_new", new TypeName(DOCTOR_BBS_QA_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_qa_essence", new TypeName(DOCTOR_BBS_QA_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_share_all", new TypeName(DOCTOR_BBS_SHARE_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_share_new", new TypeName(DOCTOR_BBS_SHARE_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_share_essence", new TypeName(DOCTOR_BBS_SHARE_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_doc_all", new TypeName(DOCTOR_BBS_DOC_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_doc_new", new TypeName(DOCTOR_BBS_DOC_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_doc_essence", new TypeName(DOCTOR_BBS_DOC_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_talk_all", new TypeName(DOCTOR_BBS_TALK_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_talk_new", new TypeName(DOCTOR_BBS_TALK_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_talk_essence", new TypeName(DOCTOR_BBS_TALK_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_baby_all", new TypeName(DOCTOR_BBS_BABY_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_baby_new", new TypeName(DOCTOR_BBS_BABY_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_baby_essence", new TypeName(DOCTOR_BBS_BABY_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_resource_all", new TypeName(DOCTOR_BBS_RESOURCE_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_resource_new", new TypeName(DOCTOR_BBS_RESOURCE_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_resource_essence", new TypeName(DOCTOR_BBS_RESOURCE_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_shop_all", new TypeName(DOCTOR_BBS_SHOP_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_shop_new", new TypeName(DOCTOR_BBS_SHOP_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_shop_essence", new TypeName(DOCTOR_BBS_SHOP_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_bbs_all", new TypeName(DOCTOR_BBS_BBS_LIST_TYPE, "all", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_bbs_new", new TypeName(DOCTOR_BBS_BBS_LIST_TYPE, "new", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
        mHashMap.put("doctor_bbs_bbs_essence", new TypeName(DOCTOR_BBS_BBS_LIST_TYPE, "essence", MASSAGE_TOPLIST_URL, massageTopicListFormEntity, lingTopicMainList));
    }

    /**
     * Returns the one shared adapter and creates it on the first call.
     */
    public static Ling getInstance() {
        if (null == instance) {
            instance = new Ling();
        }
        return instance;
    }

    /**
     * Parses the current pageSource into first-list cache items. TypeName.mainListParser delegates
     * to it.
     */
    interface MainListParser {
        void mainListParser();
    }

    /**
     * Builds the POST body for a first-list request from the current column and page.
     */
    interface FormEntity {
        UrlEncodedFormEntity getFormEntity();
    }

    /**
     * Shows the post button only for board columns. It picks the per-server check by Gorilla's
     * type, and any other type logs a warning and returns false.
     */
    @Override
    Boolean isPostBtShow() {

        String column = Gorilla.getInstance().getColumn();

        LogUtil.debug("type " + Gorilla.getInstance().getType());
        LogUtil.debug("column" + column);
        switch (Gorilla.getInstance().getType()) {
            case 121:
                return lingIsValidateColumn(column);
            case 123:
                return phoneIsValidateColumn(column);
            case 130:
                return doctorIsValidateColumn(column);
            default:
                LogUtil.warn("isValidateColumn wrong type");
                return false;
        }

    }

    /**
     * Resets the page after the base setup, so the next loadFirstList asks for page 1.
     */
    @Override
    protected void firstListInit() {
        super.firstListInit();
        mPage = 1;
    }

    /**
     * Returns null because the list URL comes from the column's TypeName inside loadFirstList.
     */
    @Override
    String getFirstListURL() {
        return null;
    }

    /**
     * Left empty because first-list parsing runs through the column's MainListParser, called from
     * loadFirstList.
     */
    @Override
    void firstListParser() {
    }


    /**
     * Loads one page of the current column on a new thread. It reads the column, builds the form
     * with the current mPage, sets the loader callback, then posts to the column's URL. On success
     * the body is decoded with getPageCoding, parsed into the first-list cache, mPage is raised
     * and onSucceed fires. On failure only onFailed fires, so mPage is unchanged and a retry asks
     * for the same page.
     */
    @Override
    public void loadFirstList(final DataCallbacks.LoadCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every later step reads this field: the form builders, loadSecondList and the
                // post JSON. Changing the column takes effect only from the next call of this
                // method.
                mParam = Gorilla.getInstance().getColumn();
                // The form is built now, so it holds the page number from before this load. For
                // example, with mPage at 1 it sends page=1, and success raises mPage to 2.
                UrlEncodedFormEntity urlEncodedFormEntity = mHashMap.get(mParam).getUrlEncodedFormEntity();
                // The listener must be set before load is called, because the loader reports
                // through it.
                loader.setListener(new PageDownloadListener.Callback() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderSuccess");
                        try {
                            // The parsers read this shared field through getPageSource, so it must
                            // be assigned before mainListParser runs.
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageSource: " + pageSource);
                            mHashMap.get(mParam).mainListParser();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // This runs even when decoding threw, so the page still advances and
                        // onSucceed is still reported.
                        mPage++;
                        listener.onSucceed();
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderFailed");
                        listener.onFailed();
                    }
                });
                LogUtil.debug("url: " + mHashMap.get(mParam).getURL());
                loader.load(Gorilla.getInstance(), mHashMap.get(mParam).getURL(), urlEncodedFormEntity, CONTENT_TYPE);
            }
        }).start();
    }

    /**
     * Reuses loadFirstList. Because mPage already advanced, this fetches the following page; the
     * has_next marker is not checked here.
     */
    @Override
    public void loadFirstListMore(DataCallbacks.LoadCallback listener) {
        loadFirstList(listener);
    }

    /**
     * Prepares the post view: the content page goes back to 1, and the board and topic ids are
     * copied from the cached first-list item that is currently selected. The content request and
     * the reply's tid use these ids.
     */
    @Override
    protected void secondListInit() {
        super.secondListInit();
        mContentPage = 1;

        BbsFirstItem item = bbsFirstCacheManager.get(getSelectedFirstID());
        mBoardID = item.getBoardId();
        mTopicID = item.getTopicId();
        LogUtil.debug("mBoardID: " + mBoardID);
        LogUtil.debug("mTopicID: " + mTopicID);
    }

    /**
     * Turns a content response into second-list items keyed by the selected first-list id. With rs
     * 1 it saves the opening post (when a topic object is present) and then each reply. With rs 0,
     * or a missing rs, it saves one item titled with errcode. Other rs values save nothing. A
     * JSONException stops the method, and items already saved stay in the cache.
     */
    @Override
    void secondListParser() {
        try {
            // The next-page marker is cleared first, so it is set again only when this response
            // reports has_next.
            clearSecondListNextURL();
            String uid = String.valueOf(getSelectedFirstID());
            LogUtil.debug("uid: " + uid);
            JSONObject rootJson = new JSONObject(pageSource);
            int rs = rootJson.optInt("rs");
            if (rs == LING_RS_SUCCESS) {
                String content = "";
                // The opening post is saved only when the response carries a topic object.
                if (rootJson.has("topic")) {
                    JSONObject topicObject = rootJson.getJSONObject("topic");
                    String user_nick_name = topicObject.getString("user_nick_name");
                    String userTitle = topicObject.getString("userTitle");
                    JSONArray contentJsonArrary = topicObject.getJSONArray("content");
                    for (int contentIndex = 0; contentIndex < contentJsonArrary.length(); contentIndex++) {
                        JSONObject contentJson = contentJsonArrary.getJSONObject(contentIndex);
                        int type = contentJson.getInt("type");
                        String infor = contentJson.getString("infor");
                        // Text pieces (type 0) are HTML-escaped and end with a line break, and
                        // link pieces (type 4) become an anchor with both url and text escaped.
                        // Any other piece type in the topic is skipped, including type 5, which
                        // the reply loop does handle.
                        switch (type) {
                            case 0://普通文本
                                content += TextUtils.htmlEncode(infor) + "<br/>";
                                break;
                            case 4://URL
                                String url = contentJson.optString("url");
                                content += "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(infor) + "</a>" + "<br/>";
                                break;
                        }
                    }
                    // Used directly as milliseconds for Date.
                    long create_date = topicObject.getLong("create_date");
                    String floor = Gorilla.getInstance().getString(R.string.tianya_author);
                    // Example: nick "a", userTitle "b" and a floor label "L" give "a" + 4 spaces +
                    // "b" + 8 spaces + "L".
                    String title = user_nick_name + SPACE + userTitle + SPACE + SPACE + floor;
                    String date = TimeFormat.format(new Date(create_date), "yyyy-MM-dd HH:mm");


                    LogUtil.debug("title: " + title);
                    LogUtil.debug("floor: " + floor);
                    LogUtil.debug("date: " + date);
                    LogUtil.debug("user_nick_name: " + user_nick_name);
                    LogUtil.debug("userTitle: " + userTitle);
                    LogUtil.debug("content: " + content);
                    LogUtil.debug("create_date: " + create_date);
                    BbsSecondItem secondItem = new BbsSecondItem();
                    secondItem.setUid(uid);
                    secondItem.setTitle(title);
                    secondItem.setContent(content);
                    secondItem.setAuthor(user_nick_name);
                    secondItem.setDate(date);
                    bbsSecondCacheManager.save(secondItem);
                }

                // The stored string is a marker that more pages exist. It is not a real URL.
                int has_next = rootJson.optInt("has_next");
                LogUtil.debug("has_next: " + has_next);

                if (has_next == 1) {
                    updateSecondListNextURL("has_next");
                }

                // optJSONArray returns null when "list" is missing, and the check below turns that
                // into saving no replies.
                JSONArray contentJsonArrary = rootJson.optJSONArray("list");
                if (null != contentJsonArrary && contentJsonArrary.length() > 0) {
                    for (int index = 0; index < contentJsonArrary.length(); index++) {
                        JSONObject contentJson = contentJsonArrary.getJSONObject(index);
                        JSONArray arrary = contentJson.getJSONArray("reply_content");
                        // Each reply body starts with the four-space indent and then gets one
                        // escaped piece per element of reply_content.
                        String con = SPACE;
                        for (int contentIndex = 0; contentIndex < arrary.length(); contentIndex++) {
                            JSONObject contentItem = arrary.getJSONObject(contentIndex);
                            int type = contentItem.getInt("type");
                            LogUtil.debug("type: " + type);
                            switch (type) {
                                case 0://普通文本
                                    String infor = contentItem.getString("infor");
                                    con += TextUtils.htmlEncode(infor) + "<br/>";
                                    break;
                                case 4://URL
                                    String s = contentItem.getString("infor");
                                    String url = contentItem.optString("url");
                                    con += "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(s) + "</a>" + "<br/>";
                                    break;
                                // Image pieces are written as escaped text, the description and
                                // then the picture URL, not as an image tag.
                                case 5:
                                    String picUrl = contentItem.getString("url");
                                    String desc = contentItem.getString("desc");
                                    con += TextUtils.htmlEncode(desc) + SPACE + TextUtils.htmlEncode(picUrl) + "<br/>";
                                    LogUtil.debug("url: " + picUrl);
                                    LogUtil.debug("desc: " + desc);

                                    break;
                            }
                        }
                        String reply_id = contentJson.getString("reply_id");
                        String reply_name = contentJson.getString("reply_name");
                        String userTitle = contentJson.getString("userTitle");
                        int position = contentJson.getInt("position");
                        long posts_date = contentJson.getLong("posts_date");
                        // The position number is put into the tianya_authorinfor format string.
                        // For example position 3 fills that format's argument with 3.
                        String title = reply_name + SPACE + userTitle + SPACE + SPACE + String.format(Gorilla.getInstance().getString(R.string.tianya_authorinfor), position);
                        String date = TimeFormat.format(new Date(posts_date), "yyyy-MM-dd HH:mm");

                        LogUtil.debug("reply_id: " + reply_id);
                        LogUtil.debug("title: " + title);
                        LogUtil.debug("content: " + con);
                        LogUtil.debug("date: " + date);
                        LogUtil.debug("reply_name: " + reply_name);
                        LogUtil.debug("position: " + position);
                        LogUtil.debug("posts_date: " + posts_date);
                        LogUtil.debug("userTitle: " + userTitle);
                        // Reply items carry reply_id as replyId, unlike the opening post, but they
                        // get no author.
                        BbsSecondItem secondItem = new BbsSecondItem();
                        secondItem.setUid(uid);
                        secondItem.setReplyId(reply_id);
                        secondItem.setTitle(title);
                        secondItem.setContent(con);
                        secondItem.setDate(date);
                        bbsSecondCacheManager.save(secondItem);
                    }
                }
            } else if (rs == LING_RS_ERROR) {
                String errcode = rootJson.optString("errcode");
                BbsSecondItem secondItem = new BbsSecondItem();
                secondItem.setUid(uid);
                secondItem.setTitle(errcode);
                secondItem.setContent(" ");
                secondItem.setDate(" ");
                bbsSecondCacheManager.save(secondItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of the selected post on a new thread, in the same way as loadFirstList. The
     * column's type picks the content URL and the form builder, and the form uses mContentPage,
     * mBoardID and mTopicID, so secondListInit and an earlier loadFirstList must have run.
     */
    @Override
    public void loadSecondList(final DataCallbacks.LoadCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built before the listener is set, so it holds the page number from before this
                // load.
                UrlEncodedFormEntity urlEncodedFormEntity = mHashMap.get(mParam).getContentPostEntity();
                loader.setListener(new PageDownloadListener.Callback() {
                    @Override
                    public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderSuccess");
                        try {
                            pageSource = new String(bytes, getPageCoding());
                            LogUtil.debug("pageSource: " + pageSource);
                            secondListParser();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Raised even if decoding failed, so loadSecondListMore always moves on to
                        // the next page.
                        mContentPage++;
                        listener.onSucceed();
                    }

                    @Override
                    public void onLoaderFailed(Header[] headers, byte[] bytes) {
                        LogUtil.debug("onLoaderFailed");
                        listener.onFailed();
                    }
                });
                loader.load(Gorilla.getInstance(), mHashMap.get(mParam).getContentPostURL(), urlEncodedFormEntity, CONTENT_TYPE);
            }
        }).start();
    }

    /**
     * Reuses loadSecondList with the already advanced mContentPage.
     */
    @Override
    protected void loadSecondListMore(DataCallbacks.LoadCallback listener) {
        loadSecondList(listener);
    }

    /**
     * Runs secondListInit again, which resets the page to 1 and copies the ids from the cache
     * again, then loads the first page.
     */
    @Override
    public void reLoadSecondList(DataCallbacks.LoadCallback listener) {
        LogUtil.debug("reLoadSecondList");
        secondListInit();
        loadSecondList(listener);
    }

    /**
     * These hint resources are the same for all three servers.
     */
    @Override
    public int getUserNameHint() {
        return R.string.ling_user_hint;
    }

    @Override
    public int getPassWordHint() {
        return R.string.ling_password_hint;
    }

    /**
     * Returns the preference key for the saved user name of the current server. An unknown type
     * logs a warning and returns null.
     */
    @Override
    String getUserNameScheme() {

        switch (Gorilla.getInstance().getType()) {
            case 121:
                return LING_USER_NAME;
            case 123:
                return PHONE_USER_NAME;
            case 130:
                return DOCTOR_USER_NAME;
            default:
                LogUtil.warn("getUserName wrong type");
                return null;
        }

    }

    /**
     * Returns the preference key for the saved password, picked by the same type switch.
     */
    @Override
    String getPassWordScheme() {

        switch (Gorilla.getInstance().getType()) {
            case 121:
                return LING_PASS_WORD;
            case 123:
                return PHONE_PASS_WORD;
            case 130:
                return DOCTOR_PASS_WORD;
            default:
                LogUtil.warn("getPassWord wrong type");
                return null;
        }
    }

    /**
     * Login endpoint for the current server. An unknown type falls out of the switch and returns
     * null.
     */
    @Override
    String getLoginURL() {

        switch (Gorilla.getInstance().getType()) {
            case 121:
                return "http://www.lingtui.cn/lingtui/app/web/index.php?r=user/login";
            case 123:
                return "http://www.wjttl.com/mobcent/app/web/index.php?r=user/login";
            case 130:
                return "http://bbs.amyts.com/mobcent/app/web/index.php?r=user/login";
            default:
                LogUtil.warn("loginGetURL wrong type");
                break;
        }

        return null;
    }

    /**
     * Login form with the same four fields on every server, encoded with getPageCoding. It returns
     * null if that encoding is not supported.
     */
    @Override
    UrlEncodedFormEntity geLoginFormEntity(String userName, String passWord) {
        LogUtil.debug("lingLoginFormEntity");
        UrlEncodedFormEntity urlEncodedFormEntity = null;
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("type", "login"));
        list.add(new BasicNameValuePair("isValidation", "1"));
        list.add(new BasicNameValuePair("password", passWord));
        list.add(new BasicNameValuePair("username", userName));
        try {
            urlEncodedFormEntity = new UrlEncodedFormEntity(list, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlEncodedFormEntity;

    }

    /**
     * Returns the preference key that loginParser fills with the uid through updateUserID.
     */
    @Override
    String getUserIDScheme() {
        switch (Gorilla.getInstance().getType()) {
            case 121:
                return LING_USER_ID;
            case 123:
                return PHONE_USER_ID;
            case 130:
                return DOCTOR_USER_ID;
            default:
                LogUtil.warn("updateUserID wrong type");
                return null;
        }
    }

    /**
     * The three token writers differ only in their key. apply saves the value asynchronously.
     */
    private void lingUpdateToken(String token) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(LING_TOKEN_ID, token);
        editor.apply();
    }

    private void doctorUpdateToken(String token) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(DOCTOR_TOKEN_ID, token);
        editor.apply();
    }

    private void phoneUpdateToken(String token) {
        SharedPreferences.Editor editor = Gorilla.getInstance().getPreferences().edit();
        editor.putString(PHONE_TOKEN_ID, token);
        editor.apply();
    }

    /**
     * Stores the token under the current type's key. An unknown type logs a warning and stores
     * nothing.
     */
    private void updateToken(String token) {
        switch (Gorilla.getInstance().getType()) {
            case 121:
                lingUpdateToken(token);
                break;
            case 123:
                phoneUpdateToken(token);
                break;
            case 130:
                doctorUpdateToken(token);
                break;
            default:
                LogUtil.warn("updateToken wrong type");
                break;
        }
    }

    /**
     * 灵登录解析
     */
    @Override
    void loginParser(String pageContent, DataCallbacks.LoginCallback listener) {
        // With rs 1 it marks the user logged in, saves the typed user name and password, saves
        // secret through updateAuthor and also saves the uid and the token, all under the current
        // type's keys, then calls onSucceed. With rs 0 it marks the user logged out and passes
        // errcode to onFailed. Any other rs, or a JSON error, ends without a callback.
        try {
            JSONObject rootObject = new JSONObject(pageContent);
            int rs = rootObject.getInt("rs");
            LogUtil.debug("response: " + rs);
            if (rs == LING_RS_SUCCESS) {
                String token = rootObject.getString("token");
                String secret = rootObject.getString("secret");
                String uid = rootObject.getString("uid");
                LogUtil.debug("uid " + uid);
                setLogin(true);
                updateUserName(getInputUserName());
                updatePassWord(getInputPassWord());
                updateAuthor(secret);
                updateUserID(uid);
                updateToken(token);
                listener.onSucceed();
            } else if (rs == LING_RS_ERROR) {
                String errcode = rootObject.getString("errcode");
                LogUtil.debug("errcode " + errcode);
                setLogin(false);
                listener.onFailed(errcode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The register endpoint is fixed to one server and does not depend on the type.
     */
    @Override
    String getRegisterURL() {
        return "http://www.lingtui.cn/lingtui/app/web/index.php?r=user/register";
    }

    /**
     * Takes the first five digits of the current epoch milliseconds, appends a fixed suffix,
     * hashes the text with HashUtil.hash and keeps characters 8 to 15. For example, millis
     * 1234567890123 give the prefix "12345". With a 13-digit time the prefix changes every 10^8 ms
     * (about 27.8 hours). The hash must be at least 16 characters long, or substring throws.
     */
    private String getAppHash() {
        String appHash = String.valueOf(System.currentTimeMillis()).substring(0, 5);
        appHash += "appbyme_key";
        appHash = HashUtil.hash(appHash).substring(8, 16);
        LogUtil.debug("appHash " + appHash);
        return appHash;
    }

    /**
     * Reads the user name, password and email from the bundle keys "arg1" to "arg3", records the
     * user name and password as the input values, and adds them to a fixed set of device and app
     * fields. It returns null if the page encoding is not supported.
     */
    @Override
    UrlEncodedFormEntity getRegisterFormEntity(Bundle bundle) {
        UrlEncodedFormEntity urlEncodedFormEntity;
        String userName = bundle.getString("arg1");
        String passWord = bundle.getString("arg2");
        String email = bundle.getString("arg3");
        setInputUserName(userName);
        setInputPassWord(passWord);
        List<NameValuePair> list = new ArrayList<>();

        LogUtil.debug("userName " + userName);
        LogUtil.debug("email " + email);

        list.add(new BasicNameValuePair("packageName", "cn.lingtui"));
        list.add(new BasicNameValuePair("apphash", getAppHash()));
        list.add(new BasicNameValuePair("forumType", "7"));
        list.add(new BasicNameValuePair("imei", "351565050598397"));
        list.add(new BasicNameValuePair("platType", "1"));
        list.add(new BasicNameValuePair("code", ""));
        list.add(new BasicNameValuePair("sdkType", ""));
        list.add(new BasicNameValuePair("isValidation", "1"));
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("password", passWord));
        list.add(new BasicNameValuePair("sdkVersion", "2.4.0"));
        list.add(new BasicNameValuePair("email", email));
        list.add(new BasicNameValuePair("appName", "灵推"));
        list.add(new BasicNameValuePair("device", "351565050598397a0:0b:ba:c8:93:04"));
        list.add(new BasicNameValuePair("forumKey", "YOUR_FORUM_KEY"));
        list.add(new BasicNameValuePair("imsi", ""));
        list.add(new BasicNameValuePair("fastRegister", "0"));
        list.add(new BasicNameValuePair("mobile", ""));

        try {
            urlEncodedFormEntity = new UrlEncodedFormEntity(list, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            LogUtil.warn("error: " + e.getMessage());
            e.printStackTrace();
            urlEncodedFormEntity = null;
        }
        return urlEncodedFormEntity;
    }

    /**
     * With rs 0 the server's errcode goes to onFailed. optInt reads a missing rs as 0, so such a
     * response also reports a failure, with the empty string that optString gives.
     */
    @Override
    void registerParser(DataCallbacks.RegisterCallback listener) {

        try {
            JSONObject jsonObject = new JSONObject(getPageSource());
            int rs = jsonObject.optInt("rs");
            if (rs == LING_RS_SUCCESS) {
            } else if (rs == 0) {
                String error = jsonObject.optString("errcode");
                LogUtil.debug("error " + error);
                listener.onFailed(error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one key for every type. See REPLY_DRAFT.
     */
    @Override
    String getReplyDraftScheme() {

        return REPLY_DRAFT;
    }

    /**
     * The author slot holds the secret saved by loginParser, and the post and content forms read
     * it back through getAuthor as accessSecret.
     */
    @Override
    String getAuthorScheme() {

        switch (Gorilla.getInstance().getType()) {
            case 121:
                return LING_USER_AUTHOR;
            case 123:
                return PHONE_USER_AUTHOR;
            case 130:
                return DOCTOR_USER_AUTHOR;
            default:
                LogUtil.warn("getAuthor wrong type");
                return null;
        }

    }

    /**
     * Each token reader returns null when nothing has been saved under its key, for example before
     * the first login on that server.
     */
    private String lingGetToken() {
        return Gorilla.getInstance().getPreferences().getString(LING_TOKEN_ID, null);
    }

    private String doctorGetToken() {
        return Gorilla.getInstance().getPreferences().getString(DOCTOR_TOKEN_ID, null);
    }

    private String phoneGetToken() {
        return Gorilla.getInstance().getPreferences().getString(PHONE_TOKEN_ID, null);
    }

    /**
     * Reads the token saved for the current type, or returns null for an unknown type. The post
     * and content forms send it as accessToken.
     */
    public String getToken() {
        switch (Gorilla.getInstance().getType()) {
            case 121:
                return lingGetToken();
            case 123:
                return phoneGetToken();
            case 130:
                return doctorGetToken();
            default:
                LogUtil.warn("updateToken wrong type");
                return null;
        }
    }

    /**
     * @param isReply 是否是回复
     * @return 表单
     */
    private UrlEncodedFormEntity lingGetPostEntity(Boolean isReply) {
        // Builds the reply or new-topic form for type 121: login credentials, a time-based
        // apphash, fixed device fields, the post JSON in "json" and "act" set to reply or new.
        // Returns null if the page encoding is not supported.
        UrlEncodedFormEntity urlEncodedFormEntity = null;
        try {

            String accessToken = getToken();
            String accessSecret = getAuthor();
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("packageName", "cn.lingtui"));
            list.add(new BasicNameValuePair("accessToken", accessToken));
            list.add(new BasicNameValuePair("apphash", getAppHash()));
            list.add(new BasicNameValuePair("forumType", "7"));
            list.add(new BasicNameValuePair("imei", "351565050598397"));
            list.add(new BasicNameValuePair("platType", "1"));
            list.add(new BasicNameValuePair("accessSecret", accessSecret));
            list.add(new BasicNameValuePair("sdkType", ""));
            list.add(new BasicNameValuePair("sdkVersion", "2.4.0"));
            list.add(new BasicNameValuePair("appName", "灵推"));
            // lingGetJsonData reads mMessage, mSubject and mReplyID, so the caller must set them
            // before this point.
            String data = lingGetJsonData(isReply);
            LogUtil.debug("json " + data);
            List<NameValuePair> l = new ArrayList<>();
            l.add(new BasicNameValuePair("", data));
            // Formatting a pair with an empty name gives "=" followed by the encoded JSON. The
            // first replace removes that leading "=" (a literal "=" inside the data is already
            // %3D), and the second replace removes the "+" that spaces became. For example {"a":"x
            // y"} becomes %7B%22a%22%3A%22xy%22%7D. UrlEncodedFormEntity then encodes this value a
            // second time.
            String encodeJson = URLEncodedUtils.format(l, getPageCoding()).replace("=", "");
            LogUtil.debug("encodeJson " + encodeJson);
            encodeJson = encodeJson.replace("+", "");
            LogUtil.debug("encodeJson " + encodeJson);
            list.add(new BasicNameValuePair("json", encodeJson));
            list.add(new BasicNameValuePair("forumKey", "YOUR_FORUM_KEY"));
            list.add(new BasicNameValuePair("imsi", ""));
            if (isReply) {
                list.add(new BasicNameValuePair("act", "reply"));
            } else {
                list.add(new BasicNameValuePair("act", "new"));
            }
            // This server uses getPageCoding for both encodings, while the other two builders use
            // a fixed "UTF8".
            urlEncodedFormEntity = new UrlEncodedFormEntity(list, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncodedFormEntity;
    }


    private UrlEncodedFormEntity doctorGetPostEntity(Boolean isReply) {
        // Same form as lingGetPostEntity except for the package and app name values. Both encoding
        // steps use the fixed charset name "UTF8".
        UrlEncodedFormEntity urlEncodedFormEntity = null;
        try {

            String accessToken = getToken();
            String accessSecret = getAuthor();
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("packageName", "com.appbyme.app167315"));
            list.add(new BasicNameValuePair("accessToken", accessToken));
            list.add(new BasicNameValuePair("apphash", getAppHash()));
            list.add(new BasicNameValuePair("forumType", "7"));
            list.add(new BasicNameValuePair("imei", "351565050598397"));
            list.add(new BasicNameValuePair("platType", "1"));
            list.add(new BasicNameValuePair("accessSecret", accessSecret));
            list.add(new BasicNameValuePair("sdkType", ""));
            list.add(new BasicNameValuePair("sdkVersion", "2.4.0"));
            list.add(new BasicNameValuePair("appName", "盲医社区"));
            String data = lingGetJsonData(isReply);
            LogUtil.debug("json " + data);
            List<NameValuePair> l = new ArrayList<>();
            l.add(new BasicNameValuePair("", data));
            String encodeJson = URLEncodedUtils.format(l, "UTF8").replace("=", "");
            LogUtil.debug("encodeJson " + encodeJson);
            encodeJson = encodeJson.replace("+", "");
            LogUtil.debug("encodeJson " + encodeJson);
            list.add(new BasicNameValuePair("json", encodeJson));
            list.add(new BasicNameValuePair("forumKey", "YOUR_FORUM_KEY"));
            list.add(new BasicNameValuePair("imsi", ""));
            if (isReply) {
                list.add(new BasicNameValuePair("act", "reply"));
            } else {
                list.add(new BasicNameValuePair("act", "new"));
            }
            urlEncodedFormEntity = new UrlEncodedFormEntity(list, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncodedFormEntity;
    }


    private UrlEncodedFormEntity phoneGetPostEntity(Boolean isReply) {
        // Same form again with this server's package and app name, and "UTF8" for both encodings.
        UrlEncodedFormEntity urlEncodedFormEntity = null;
        try {

            String accessToken = getToken();
            String accessSecret = getAuthor();
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("packageName", "com.wjttl"));
            list.add(new BasicNameValuePair("accessToken", accessToken));
            list.add(new BasicNameValuePair("apphash", getAppHash()));
            list.add(new BasicNameValuePair("forumType", "7"));
            list.add(new BasicNameValuePair("imei", "351565050598397"));
            list.add(new BasicNameValuePair("platType", "1"));
            list.add(new BasicNameValuePair("accessSecret", accessSecret));
            list.add(new BasicNameValuePair("sdkType", ""));
            list.add(new BasicNameValuePair("sdkVersion", "2.4.0"));
            list.add(new BasicNameValuePair("appName", "玩机天天乐"));
            String data = lingGetJsonData(isReply);
            LogUtil.debug("json " + data);
            List<NameValuePair> l = new ArrayList<>();
            l.add(new BasicNameValuePair("", data));
            String encodeJson = URLEncodedUtils.format(l, "UTF8").replace("=", "");
            LogUtil.debug("encodeJson " + encodeJson);
            encodeJson = encodeJson.replace("+", "");
            LogUtil.debug("encodeJson " + encodeJson);
            list.add(new BasicNameValuePair("json", encodeJson));
            list.add(new BasicNameValuePair("forumKey", "YOUR_FORUM_KEY"));
            list.add(new BasicNameValuePair("imsi", ""));
            if (isReply) {
                list.add(new BasicNameValuePair("act", "reply"));
            } else {
                list.add(new BasicNameValuePair("act", "new"));
            }
            urlEncodedFormEntity = new UrlEncodedFormEntity(list, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncodedFormEntity;
    }

    /**
     * Picks the post form by Gorilla's type. An unknown type returns null and logs a warning.
     */
    private UrlEncodedFormEntity getPostEntity(Boolean isReply) {
        switch (Gorilla.getInstance().getType()) {
            case 121:
                return lingGetPostEntity(isReply);
            case 123:
                return phoneGetPostEntity(isReply);
            case 130:
                return doctorGetPostEntity(isReply);
            default:
                LogUtil.warn("getPostEntity wrong type");
                return null;
        }
    }

    /**
     * @param quote   引用
     * @param message 消息
     * @return 表单
     */
    @Override
    UrlEncodedFormEntity getReplyFormEntity(String quote, String message) {

        // Saves the quote, appends fromGorilla so the body ends with that signature, then builds a
        // reply form through getPostEntity(true).
        mQuote = quote;
        mMessage = message + fromGorilla;
        LogUtil.debug("fromGorilla: " + fromGorilla);
        LogUtil.debug("mMessage: " + mMessage);
        LogUtil.debug("mMessage " + mMessage);
        return getPostEntity(true);
    }

    /**
     * Reply and new topic use the same endpoint on each server, and the form's "act" field tells
     * them apart.
     */
    @Override
    String getReplyURL() {

        switch (Gorilla.getInstance().getType()) {
            case 121:
                return "http://www.lingtui.cn/mobcent/app/web/index.php?r=forum/topicadmin";
            case 123:
                return "http://www.wjttl.com/mobcent/app/web/index.php?r=forum/topicadmin";
            case 130:
                return "http://bbs.amyts.com/mobcent/app/web/index.php?r=forum/topicadmin";
            default:
                LogUtil.warn("getPostURL wrong type");
                return null;
        }
    }

    @Override
    protected int getReplyBodyHint() {
        return R.string.ling_reply_body_tip;
    }

    /**
     * @param listener 回调
     */
    @Override
    void replyParser(DataCallbacks.ReplyCallback listener) {
        // rs 1 calls onSucceed. Any other value, including a missing rs read as 0, passes errcode
        // to onError. If errcode is absent, getString throws and no callback fires.
        try {
            JSONObject object = new JSONObject(getPageSource());
            int rs = object.optInt("rs");
            LogUtil.debug("rs: " + rs);
            if (rs == LING_RS_SUCCESS) {
                listener.onSucceed();
            } else {
                String error = object.getString("errcode");
                LogUtil.debug("errcode " + error);
                listener.onError(error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by all types through POST_DRAFT_SUBJECT.
     */
    @Override
    String getPostDraftSubjectScheme() {

        return POST_DRAFT_SUBJECT;
    }

    @Override
    String getPostDraftMessageScheme() {

        return POST_DRAFT_MESSAGE;
    }

    /**
     * The same endpoint as getReplyURL, picked by the same type switch.
     */
    @Override
    String getPostNewURL() {

        switch (Gorilla.getInstance().getType()) {
            case 121:
                return "http://www.lingtui.cn/mobcent/app/web/index.php?r=forum/topicadmin";
            case 123:
                return "http://www.wjttl.com/mobcent/app/web/index.php?r=forum/topicadmin";
            case 130:
                return "http://bbs.amyts.com/mobcent/app/web/index.php?r=forum/topicadmin";
            default:
                LogUtil.warn("getPostURL wrong type");
                return null;
        }
    }

    /**
     * postNew builds its body through getPostEntity(false) and does not call this method.
     */
    @Override
    UrlEncodedFormEntity getPostNewFormEntity(String subject, String message) {
        return null;
    }


    /**
     * rs 1 calls onSucceed. Any other value calls onFailed, and so does unparsable JSON.
     */
    @Override
    void postNewParser(DataCallbacks.ReplyCallback listener) {
        try {
            JSONObject object = new JSONObject(getPageSource());
            if (object.getInt("rs") == LING_RS_SUCCESS) {
                listener.onSucceed();
            } else {
                listener.onFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailed();
        }
    }

    /**
     * @param subject 主題
     * @param message 内容
     */
    @Override
    public void postNew(final String subject, final String message, final DataCallbacks.ReplyCallback listener) {
        // The length check runs on the caller's thread, and its onError fires at once. Otherwise a
        // new thread sets the subject and message, builds the form and posts. The response goes to
        // postNewParser, a network failure to onFailed, and a decoding failure gives no callback.
        LogUtil.debug("post New");
        LogUtil.debug("message length " + message.length());
        if (message.length() < MESSAGE_MINIMUM_LENGTH) {
            listener.onError(Gorilla.getInstance().getString(R.string.post_message_lenght_short));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // These must be set before getPostEntity, which reads them through
                    // lingGetJsonData.
                    mSubject = subject;
                    mMessage = message;
                    UrlEncodedFormEntity urlEncodedFormEntity = getPostEntity(false);
                    String url = getPostNewURL();
                    loader.setListener(new PageDownloadListener.Callback() {
                        @Override
                        public void onLoaderSuccess(Header[] headers, byte[] bytes) {
                            try {
                                pageSource = new String(bytes, getPageCoding());
                                LogUtil.debug("pageContent " + pageSource);
                                postNewParser(listener);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onLoaderFailed(Header[] headers, byte[] bytes) {
                            listener.onFailed();
                        }
                    });
                    loader.load(Gorilla.getInstance(), url, urlEncodedFormEntity, CONTENT_TYPE);
                }
            }).start();
        }
    }

    /**
     * Search has no form or URL here and returns null. searchParser below does nothing.
     */
    @Override
    UrlEncodedFormEntity getSearchFormEntity(String keyword) {
        return null;
    }

    @Override
    String getSearchURL() {
        return null;
    }

    @Override
    void searchParser() {

    }

    /**
     * Content form for type 130's server: board, page and topic only, with no credentials, always
     * encoded as UTF-8. Returns null if that encoding is not supported.
     */
    private UrlEncodedFormEntity getMassageContentEntity() {
        LogUtil.debug("getMassageContentEntity in");
        LogUtil.debug("getLineContentEntity mBoardID: " + mBoardID);
        LogUtil.debug("getLineContentEntity mTopicID: " + mTopicID);

        UrlEncodedFormEntity formEntity;
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("boardId", mBoardID));
        pairs.add(new BasicNameValuePair("page", String.valueOf(mContentPage)));
        pairs.add(new BasicNameValuePair("topicId", mTopicID));
        try {
            formEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            formEntity = null;
        }
        return formEntity;
    }

    /**
     * Content form for type 123's server, with the same fields and encoding as the massage
     * builder.
     */
    private UrlEncodedFormEntity getPhoneContentEntity() {
        LogUtil.debug("getPhoneContentEntity in");
        LogUtil.debug("getLineContentEntity mBoardID: " + mBoardID);
        LogUtil.debug("getLineContentEntity mTopicID: " + mTopicID);

        UrlEncodedFormEntity formEntity;
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("boardId", mBoardID));
        pairs.add(new BasicNameValuePair("page", String.valueOf(mContentPage)));
        pairs.add(new BasicNameValuePair("topicId", mTopicID));
        try {
            formEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            formEntity = null;
        }
        return formEntity;
    }

    /**
     * Content form for type 121's server. It adds pageSize 10, the saved token and secret, and
     * fixed app and device fields, and encodes with getPageCoding instead of a fixed charset.
     */
    private UrlEncodedFormEntity getLingContentEntity() {
        LogUtil.debug("getLineContentEntity in");
        LogUtil.debug("getLineContentEntity mBoardID: " + mBoardID);
        LogUtil.debug("getLineContentEntity mTopicID: " + mTopicID);

        UrlEncodedFormEntity formEntity;
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("boardId", mBoardID));
        pairs.add(new BasicNameValuePair("page", String.valueOf(mContentPage)));
        pairs.add(new BasicNameValuePair("pageSize", "10"));
        pairs.add(new BasicNameValuePair("topicId", mTopicID));
        pairs.add(new BasicNameValuePair("accessToken", getToken()));
        pairs.add(new BasicNameValuePair("accessSecret", getAuthor()));
        pairs.add(new BasicNameValuePair("authorId", "0"));
        pairs.add(new BasicNameValuePair("packageName", "cn.lingtui"));
        pairs.add(new BasicNameValuePair("appName", "灵推社区"));
        pairs.add(new BasicNameValuePair("apphash", getAppHash()));
        pairs.add(new BasicNameValuePair("forumType", "7"));
        pairs.add(new BasicNameValuePair("imei", "351565050598397"));
        pairs.add(new BasicNameValuePair("platType", "1"));
        pairs.add(new BasicNameValuePair("sdkType", ""));
        pairs.add(new BasicNameValuePair("forumKey", "YOUR_FORUM_KEY"));

        try {
            formEntity = new UrlEncodedFormEntity(pairs, getPageCoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            formEntity = null;
        }
        return formEntity;
    }

    /**
     * Hides the post button for types 0 and 1 and shows it for every other type. For example
     * "ling_hot" (type 0) gives false and "ling_phone_top" (type 7) gives true. The column must be
     * a key in mHashMap.
     */
    private Boolean lingIsValidateColumn(String column) {
        TypeName typeName = mHashMap.get(column);
        int type = typeName.getType();
        LogUtil.debug("lingIsValidateColumn type " + type);
        if (type == 0 || type == 1) {
            LogUtil.debug("lingIsValidateColumn false");
            return false;
        } else {
            LogUtil.debug("lingIsValidateColumn true");
            return true;
        }
    }

    /**
     * Only the homepage type 100 gives false.
     */
    private Boolean phoneIsValidateColumn(String column) {

        TypeName typeName = mHashMap.get(column);
        int type = typeName.getType();
        LogUtil.debug("phoneIsValidateColumn type " + type);

        if (type == PHONE_HOMEPAGE_LIST_TYPE) {
            LogUtil.debug("phoneIsValidateColumn false");
            return false;
        } else {
            LogUtil.debug("phoneIsValidateColumn true");
            return true;
        }
    }

    /**
     * Only the homepage type 200 gives false.
     */
    private Boolean doctorIsValidateColumn(String column) {

        TypeName typeName = mHashMap.get(column);
        int type = typeName.getType();
        LogUtil.debug("doctorIsValidateColumn type " + type);

        if (type == DOCTOR_BBS_HOMEPAGE_LIST_TYPE) {
            LogUtil.debug("doctorIsValidateColumn false");
            return false;
        } else {
            LogUtil.debug("doctorIsValidateColumn true");
            return true;
        }
    }

    /**
     * One column entry: a type code, the name sent as sortby or moduleId, the list URL, a shared
     * form builder and a shared parser. The board id is not passed in; the constructor derives it
     * from the type.
     */
    private class TypeName {

        private int mType;
        private String mURL;
        private String mName;
        private String mBoardID;
        private FormEntity mFormEntity;
        private MainListParser mMainListParser;

        public TypeName(int type, String name, String url, FormEntity formEntity, MainListParser mainListParser) {
            mType = type;
            mName = name;
            mURL = url;
            mFormEntity = formEntity;
            mMainListParser = mainListParser;

            // Every type defined above has a case here. A new type without a case leaves mBoardID
            // null, and the list form then sends a null board id.
            switch (mType) {
                case LING_TOPIC_LIST_TYPE:
                case PHONE_HOMEPAGE_LIST_TYPE:
                case DOCTOR_BBS_HOMEPAGE_LIST_TYPE:
                    // Homepage and topic-list columns use board "0".
                    mBoardID = "0";
                    break;
                case LING_ACTIVITY_TYPE:
                    mBoardID = "9";
                    break;
                case LING_HALL_TALK_TYPE:
                    mBoardID = "4";
                    break;
                case LING_HALL_NEWS_TYPE:
                    mBoardID = "16";
                    break;
                case LING_HALL_3C_TYPE:
                    mBoardID = "28";
                    break;
                case LING_HALL_QA_TYPE:
                    mBoardID = "5";
                    break;
                case LING_HALL_COMPUTER_TYPE:
                    mBoardID = "6";
                    break;
                case LING_HALL_PHONE_TYPE:
                    mBoardID = "7";
                    break;
                case LING_HALL_STORY_TYPE:
                    mBoardID = "11";
                    break;
                case LING_HALL_MONEY_TYPE:
                    mBoardID = "12";
                    break;
                case LING_HALL_HEALTH_TYPE:
                    mBoardID = "15";
                    break;
                case LING_HALL_SOUL_TYPE:
                    mBoardID = "17";
                    break;
                case LING_HALL_GUESS_TYPE:
                    mBoardID = "19";
                    break;
                case LING_HALL_MUSIC_TYPE:
                    mBoardID = "20";
                    break;
                case LING_HALL_VOICE_TYPE:
                    mBoardID = "22";
                    break;
                case LING_HALL_BBS_TYPE:
                    mBoardID = "58";
                    break;
                case LING_HALL_TIANYANG_TYPE:
                    mBoardID = "21";
                    break;
                case LING_LIFE_HIRE_TYPE:
                    mBoardID = "25";
                    break;
                case LING_LIFE_WORK_TYPE:
                    mBoardID = "29";
                    break;
                case LING_LIFE_FRIENDS_TYPE:
                    mBoardID = "8";
                    break;
                case LING_LIFE_GOODS_TYPE:
                    mBoardID = "26";
                    break;
                case LING_LIFE_BUY_TYPE:
                    mBoardID = "27";
                    break;
                case LING_LIFE_SERVICE_TYPE:
                    mBoardID = "24";
                    break;
                case LING_LIFE_SUPPLY_TYPE:
                    mBoardID = "10";
                    break;
                case LING_GORILLA_TALK_TYPE:
                    mBoardID = "23";
                    break;
                case LING_GORILLA_SHARE_TYPE:
                    mBoardID = "31";
                    break;
                case LING_GORILLA_USEAGE_TYPE:
                    mBoardID = "32";
                    break;
                case LING_GORILLA_SUGGEST_TYPE:
                    mBoardID = "33";
                    break;
                case PHONE_SOFTWARE_LIST_TYPE:
                    mBoardID = "2";
                    break;
                case PHONE_PHONE_SOFTWARE_LIST_TYPE:
                    mBoardID = "40";
                    break;
                case PHONE_MASSAGE_LIST_TYPE:
                    mBoardID = "39";
                    break;
                case PHONE_ENT_LIST_TYPE:
                    mBoardID = "44";
                    break;
                case DOCTOR_BBS_MASSAGE_LIST_TYPE:
                    // This repeats the board id of PHONE_SOFTWARE_LIST_TYPE, but the two types
                    // send to different servers.
                    mBoardID = "2";
                    break;
                case DOCTOR_BBS_ACUPUNCTURE_LIST_TYPE:
                    mBoardID = "37";
                    break;
                case DOCTOR_BBS_BONE_LIST_TYPE:
                    mBoardID = "38";
                    break;
                case DOCTOR_BBS_PULL_LIST_TYPE:
                    mBoardID = "55";
                    break;
                case DOCTOR_BBS_TALK_LIST_TYPE:
                    mBoardID = "63";
                    break;
                case DOCTOR_BBS_PHYSICAL_LIST_TYPE:
                    mBoardID = "84";
                    break;
                case DOCTOR_BBS_SCRAPING_LIST_TYPE:
                    mBoardID = "81";
                    break;
                case DOCTOR_BBS_DOC_LIST_TYPE:
                    mBoardID = "72";
                    break;
                case DOCTOR_BBS_QA_LIST_TYPE:
                    mBoardID = "89";
                    break;
                case DOCTOR_BBS_SHARE_LIST_TYPE:
                    mBoardID = "90";
                    break;
                case DOCTOR_BBS_BABY_LIST_TYPE:
                    mBoardID = "86";
                    break;
                case DOCTOR_BBS_RESOURCE_LIST_TYPE:
                    mBoardID = "85";
                    break;
                case DOCTOR_BBS_SHOP_LIST_TYPE:
                    mBoardID = "41";
                    break;
                case DOCTOR_BBS_BBS_LIST_TYPE:
                    mBoardID = "51";
                    break;
                default:
                    break;
            }
        }

        public int getType() {
            return mType;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getURL() {
            return mURL;
        }

        public void setURL(String url) {
            mURL = url;
        }

        /**
         * The shared builder reads mHashMap.get(mParam), not this entry. loadFirstList calls this
         * on that same entry, so the two agree.
         */
        public UrlEncodedFormEntity getUrlEncodedFormEntity() {
            return mFormEntity.getFormEntity();
        }

        public String getBoardID() {
            return mBoardID;
        }

        /**
         * Delegates to the shared parser, which reads the last pageSource.
         */
        public void mainListParser() {
            mMainListParser.mainListParser();
        }

        /**
         * Chooses by type range: for example 17 gives LING_CONTENTURL, 103 gives PHONE_CONTENTURL
         * and 205 gives MASSAGE_CONTENTURL.
         */
        public String getContentPostURL() {
            LogUtil.debug("getContentPostURL type: " + mType);
            if (mType < PHONE_HOMEPAGE_LIST_TYPE) {
                return LING_CONTENTURL;
            } else if (mType < DOCTOR_BBS_HOMEPAGE_LIST_TYPE) {
                return PHONE_CONTENTURL;
            } else {
                return MASSAGE_CONTENTURL;
            }
        }

        /**
         * Same ranges as getContentPostURL. The builders it calls are outer methods, so they use
         * the Ling fields mBoardID and mTopicID copied from the selected item, not this entry's
         * board id.
         */
        private UrlEncodedFormEntity getContentPostEntity() {
            LogUtil.debug("UrlEncodedFormEntity type: " + mType);
            if (mType < PHONE_HOMEPAGE_LIST_TYPE) {
                return getLingContentEntity();
            } else if (mType < DOCTOR_BBS_HOMEPAGE_LIST_TYPE) {
                return getPhoneContentEntity();
            } else {
                return getMassageContentEntity();
            }
        }

    }


    /**
     * Sends sortby (the entry's name), boardId and page. For example "ling_money_essence" on page
     * 2 sends sortby=essence, boardId=12, page=2.
     */
    class LingTopicListFormEntity implements FormEntity {
        @Override
        public UrlEncodedFormEntity getFormEntity() {
            UrlEncodedFormEntity urlEncodedFormEntity;
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("sortby", mHashMap.get(mParam).getName()));
            list.add(new BasicNameValuePair("boardId", mHashMap.get(mParam).getBoardID()));
            list.add(new BasicNameValuePair("page", String.valueOf(mPage)));
            try {
                urlEncodedFormEntity = new UrlEncodedFormEntity(list, getPageCoding());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                urlEncodedFormEntity = null;
            }
            return urlEncodedFormEntity;
        }
    }

    /**
     * Builds the same three fields as LingTopicListFormEntity.
     */
    class PhoneTopicListFormEntity implements FormEntity {
        @Override
        public UrlEncodedFormEntity getFormEntity() {
            UrlEncodedFormEntity urlEncodedFormEntity;
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("sortby", mHashMap.get(mParam).getName()));
            list.add(new BasicNameValuePair("boardId", mHashMap.get(mParam).getBoardID()));
            list.add(new BasicNameValuePair("page", String.valueOf(mPage)));
            try {
                urlEncodedFormEntity = new UrlEncodedFormEntity(list, getPageCoding());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                urlEncodedFormEntity = null;
            }
            return urlEncodedFormEntity;
        }
    }

    /**
     * Builds the same three fields again, for type 130's columns.
     */
    class MassageTopicListFormEntity implements FormEntity {
        @Override
        public UrlEncodedFormEntity getFormEntity() {
            UrlEncodedFormEntity urlEncodedFormEntity;
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("sortby", mHashMap.get(mParam).getName()));
            list.add(new BasicNameValuePair("boardId", mHashMap.get(mParam).getBoardID()));
            list.add(new BasicNameValuePair("page", String.valueOf(mPage)));
            try {
                urlEncodedFormEntity = new UrlEncodedFormEntity(list, getPageCoding());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                urlEncodedFormEntity = null;
            }
            return urlEncodedFormEntity;
        }
    }


    /**
     * News columns send moduleId (the entry's name) and page, with no board. For example
     * "ling_nearby" on page 1 sends moduleId=14, page=1.
     */
    private class LingNewsListFormEntity implements FormEntity {
        @Override
        public UrlEncodedFormEntity getFormEntity() {
            UrlEncodedFormEntity urlEncodedFormEntity;
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("moduleId", mHashMap.get(mParam).getName()));
            list.add(new BasicNameValuePair("page", String.valueOf(mPage)));
            try {
                urlEncodedFormEntity = new UrlEncodedFormEntity(list, getPageCoding());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                urlEncodedFormEntity = null;
            }
            return urlEncodedFormEntity;
        }
    }

    /**
     * Parses a topic-list response into first-list items. The uid comes from Gorilla.getUid. If
     * "list" is missing, getJSONArray throws and nothing is saved. The has_next marker is set only
     * when that key is present and equals 1.
     */
    class LingTopicMainList implements MainListParser {

        @Override
        public void mainListParser() {
            try {
                LogUtil.debug("LingTopicMainList in");
                clearFirstListNextURL();
                String uid = String.valueOf(Gorilla.getInstance().getUid());
                LogUtil.debug("uid: " + uid);
                JSONObject rootJson = new JSONObject(getPageSource());
                JSONArray contentJsonArrary = rootJson.getJSONArray("list");
                LogUtil.debug("size: " + contentJsonArrary.length());

                if (rootJson.has("has_next")) {
                    int has_next = rootJson.getInt("has_next");
                    if (has_next == 1) {
                        updateFirstListNextURL("has_next");
                    }
                }

                if (contentJsonArrary.length() > 0) {
                    for (int index = 0; index < contentJsonArrary.length(); index++) {
                        JSONObject contentJson = contentJsonArrary.getJSONObject(index);
                        String title = contentJson.getString("title");
                        String subject = contentJson.getString("subject");
                        // Used as milliseconds for Date and then formatted as year to minute.
                        Long last_reply_date = contentJson.getLong("last_reply_date");

                        String befor = TimeFormat.format(new Date(last_reply_date), "yyyy-MM-dd HH:mm");

                        String user_nick_name = contentJson.getString("user_nick_name");
                        String hits = contentJson.getString("hits");
                        String replies = contentJson.getString("replies");
                        String topic_id = contentJson.getString("topic_id");
                        String board_id = contentJson.getString("board_id");
                        // The ling_main_more format gets four arguments in this order: date, nick
                        // name, hits, replies.
                        String moreText = String.format(Gorilla.getInstance().getString(R.string.ling_main_more), befor, user_nick_name, hits, replies);

                        LogUtil.debug("title: " + title);
                        LogUtil.debug("subject: " + subject);
                        LogUtil.debug("last_reply_date: " + last_reply_date);
                        LogUtil.debug("befor: " + befor);
                        LogUtil.debug("user_nick_name: " + user_nick_name);
                        LogUtil.debug("hits: " + hits);
                        LogUtil.debug("replies: " + replies);
                        LogUtil.debug("topic_id: " + topic_id);
                        LogUtil.debug("board_id: " + board_id);
                        LogUtil.debug("moreText: " + moreText);
                        BbsFirstItem firstItem = new BbsFirstItem();
                        firstItem.setUid(uid);
                        firstItem.setTitle(title);
                        firstItem.setSummary(subject);
                        firstItem.setMoreText(moreText);
                        firstItem.setTopicId(topic_id);
                        firstItem.setBoardId(board_id);
                        // topic_id is stored both as topic id and as source id. secondListInit
                        // later reads the topic id and the board id back from this item.
                        firstItem.setSourceId(topic_id);
                        firstItem.setAuthor(user_nick_name);
                        bbsFirstCacheManager.save(firstItem);


                    }
                } else {
                    String title = Gorilla.getInstance().getString(R.string.ling_news_no_title);
                    BbsFirstItem firstItem = new BbsFirstItem();
                    firstItem.setUid(uid);
                    firstItem.setTitle(title);
                    firstItem.setSummary(" ");
                    firstItem.setMoreText(" ");
                    bbsFirstCacheManager.save(firstItem);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses the news list in the same way as LingTopicMainList, but the summary comes from
     * "summary" and both the topic id and the source id come from "source_id".
     */
    class LingNewsMainList implements MainListParser {

        @Override
        public void mainListParser() {
            try {
                LogUtil.debug("LingTopicMainList in");
                clearFirstListNextURL();
                String uid = String.valueOf(Gorilla.getInstance().getUid());
                LogUtil.debug("uid: " + uid);
                JSONObject rootJson = new JSONObject(getPageSource());
                JSONArray contentJsonArrary = rootJson.getJSONArray("list");

                if (rootJson.has("has_next")) {
                    if (rootJson.getInt("has_next") == 1) {
                        updateFirstListNextURL("has_next");
                    }
                }
                if (contentJsonArrary.length() > 0) {
                    for (int index = 0; index < contentJsonArrary.length(); index++) {
                        JSONObject contentJson = contentJsonArrary.getJSONObject(index);
                        String title = contentJson.getString("title");
                        String subject = contentJson.getString("summary");
                        Long last_reply_date = contentJson.getLong("last_reply_date");

                        String befor = TimeFormat.format(new Date(last_reply_date), "yyyy-MM-dd HH:mm");

                        String user_nick_name = contentJson.getString("user_nick_name");
                        String hits = contentJson.getString("hits");
                        String replies = contentJson.getString("replies");
                        String source_id = contentJson.getString("source_id");
                        String board_id = contentJson.getString("board_id");
                        String moreText = String.format(Gorilla.getInstance().getString(R.string.ling_main_more), befor, user_nick_name, hits, replies);

                        LogUtil.debug("title: " + title);
                        LogUtil.debug("subject: " + subject);
                        LogUtil.debug("last_reply_date: " + last_reply_date);
                        LogUtil.debug("befor: " + befor);
                        LogUtil.debug("user_nick_name: " + user_nick_name);
                        LogUtil.debug("hits: " + hits);
                        LogUtil.debug("replies: " + replies);
                        LogUtil.debug("source_id: " + source_id);
                        LogUtil.debug("board_id: " + board_id);
                        LogUtil.debug("moreText: " + moreText);
                        BbsFirstItem firstItem = new BbsFirstItem();
                        firstItem.setUid(uid);
                        firstItem.setTitle(title);
                        firstItem.setSummary(subject);
                        firstItem.setMoreText(moreText);
                        firstItem.setTopicId(source_id);
                        firstItem.setBoardId(board_id);
                        firstItem.setSourceId(source_id);
                        firstItem.setAuthor(user_nick_name);
                        bbsFirstCacheManager.save(firstItem);
                    }
                } else {
                    String title = Gorilla.getInstance().getString(R.string.ling_news_no_title);
                    BbsFirstItem firstItem = new BbsFirstItem();
                    firstItem.setUid(uid);
                    firstItem.setTitle(title);
                    firstItem.setSummary(" ");
                    firstItem.setMoreText(" ");
                    bbsFirstCacheManager.save(firstItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One element of a post's content array, as serialized by JSONHelper. lingGetJsonData always
     * uses type 0 with the message as infor.
     */
    class Content {
        int type;
        String infor;

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setInfor(String infor) {
            this.infor = infor;
        }

        public String getInfor() {
            return infor;
        }
    }

    /**
     * Fields serialized as the new-topic JSON in lingGetJsonData. The constructor fills fixed
     * defaults, and fid is the current column's board id from mHashMap.
     */
    class PostContent {
        int typeId;
        String title;
        int isAnonymous;
        String aid;
        String latitude;
        String longitude;
        String fid;
        int isOnlyAuthor;
        String content;
        int isHidden;
        String location;
        int isShowPostion;

        /**
         * It depends on mParam naming a valid column, so a list must have been loaded first.
         */
        PostContent() {
            setFid(mHashMap.get(mParam).getBoardID());
            setIsHidden(0);
            setLocation("");
            setIsShowPostion(0);
            setIsOnlyAuthor(0);
            // Fixed longitude and latitude strings are sent with every new topic.
            setLongitude("118.74604034423828");
            setLatitude("31.999134063720703");
            setAid("");
            setIsAnonymous(0);
            setIsHidden(0);
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setIsAnonymous(int isAnonymous) {
            this.isAnonymous = isAnonymous;
        }

        public int getIsAnonymous() {
            return isAnonymous;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }


        public String getAid() {
            return aid;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setIsOnlyAuthor(int isOnlyAuthor) {
            this.isOnlyAuthor = isOnlyAuthor;
        }

        public int getIsOnlyAuthor() {
            return isOnlyAuthor;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getFid() {
            return fid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setIsHidden(int isHidden) {
            this.isHidden = isHidden;
        }

        public int getIsHidden() {
            return isHidden;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLocation() {
            return location;
        }

        public void setIsShowPostion(int isShowPostion) {
            this.isShowPostion = isShowPostion;
        }

        public int getIsShowPostion() {
            return isShowPostion;
        }

    }

    /**
     * Fields serialized as the reply JSON. isQuote and replyId are set by lingGetJsonData from
     * mReplyID, and tid comes from mTopicID.
     */
    class PostReplyContent {

        int isQuote;
        String replyId;
        String tid;
        String aid;
        String latitude;
        String longitude;
        String fid;
        int isOnlyAuthor;
        String content;
        int isHidden;
        String location;
        int isShowPostion;
        int isAnonymous;

        /**
         * fid comes from the column entry, while tid comes from the selected item's topic id, so
         * both the column and the item must match the post being answered.
         */
        PostReplyContent() {
            setFid(mHashMap.get(mParam).getBoardID());
            setIsHidden(0);
            setLocation("");
            setIsShowPostion(0);
            setIsOnlyAuthor(0);
            setLongitude("118.74604034423828");
            setLatitude("31.999134063720703");
            setAid("");
            setIsAnonymous(0);
            setIsHidden(0);
        }


        public void setIsQuote(int isQuote) {
            this.isQuote = isQuote;
        }

        public int getIsQuote() {
            return isQuote;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTid() {
            return tid;
        }

        public void setIsAnonymous(int isAnonymous) {
            this.isAnonymous = isAnonymous;
        }

        public int getIsAnonymous() {
            return isAnonymous;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }


        public String getAid() {
            return aid;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setIsOnlyAuthor(int isOnlyAuthor) {
            this.isOnlyAuthor = isOnlyAuthor;
        }

        public int getIsOnlyAuthor() {
            return isOnlyAuthor;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getFid() {
            return fid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setIsHidden(int isHidden) {
            this.isHidden = isHidden;
        }

        public int getIsHidden() {
            return isHidden;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLocation() {
            return location;
        }

        public void setIsShowPostion(int isShowPostion) {
            this.isShowPostion = isShowPostion;
        }

        public int getIsShowPostion() {
            return isShowPostion;
        }

    }

    /**
     * Builds the JSON string for a post or reply. The message becomes a one-element content list
     * and is serialized, that string is stored as the content of a PostReplyContent or
     * PostContent, and the outer object is serialized again. The result is then put into the
     * post_json format string. All three servers' post forms use it.
     */
    private String lingGetJsonData(Boolean isReply) {
        Content content = new Content();
        content.setType(0);
        content.setInfor(mMessage);
        List<Content> contents = new ArrayList<>();
        contents.add(content);
        String json = JSONHelper.toJSON(contents);
        LogUtil.debug("json Test: " + json);
        if (isReply) {
            PostReplyContent postReplyContent = new PostReplyContent();
            LogUtil.debug("lingGetJsonData: " + mReplyID);
            // A non-empty quote id makes the reply a quote of that id. Without one, isQuote is 0
            // and replyId is empty.
            if (null != mReplyID && mReplyID.length() > 0) {
                postReplyContent.setIsQuote(1);
                postReplyContent.setReplyId(mReplyID);
                // Cleared here so that the next reply is not sent as a quote of the same post
                // again.
                mReplyID = null;
            } else {
                postReplyContent.setIsQuote(0);
                postReplyContent.setReplyId("");
            }
            postReplyContent.setContent(json);
            postReplyContent.setTid(mTopicID);
            json = JSONHelper.toJSON(postReplyContent);
        } else {
            PostContent postContent = new PostContent();
            postContent.setContent(json);
            postContent.setTypeId(0);
            postContent.setTitle(mSubject);
            json = JSONHelper.toJSON(postContent);
        }
        // The post_json string resource wraps the serialized object. Its one format argument
        // receives the JSON text.
        String jsonPostContent = String.format(Gorilla.getInstance().getString(R.string.post_json), json);
        LogUtil.debug("jsonPostContent " + jsonPostContent);
        return jsonPostContent;
    }


    /**
     * Returns null here; replies carry a quote only through mReplyID in lingGetJsonData.
     */
    @Override
    String getReplyQuote() {
        return null;
    }
}
