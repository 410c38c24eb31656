/*
 * Singleton site handler for a job board: it supplies a paged job list, registration guarded by an
 * addition question, login, logout and posting of new entries against the server's music
 * endpoints. firstListInit must run first; it resets paging, clears the stored question and fixes
 * the site type, which decides the type query value (0 or 1) and the title and hint strings.
 * firstListParser stores the page numbers the server reports, and hasMoreFirstList and
 * getFirstListMoreURL read them to ask for the next page. registerPreParser stores the question
 * that getRegisterConfirm formats. The credentials kept by getRegisterFormEntity are saved by
 * registerParser and loginParser after a 200 state.
 */
package com.xm.gorilla.job;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.LoaderListener;
import com.xm.gorilla.common.ResultObject;
import com.xm.gorilla.common.ServerUrls;
import com.xm.gorilla.common.SumMath;
import com.xm.gorilla.util.UrlUtil;
import com.xm.gorilla.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import me.gorilla.model.BookRecord;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xm.gorilla.site.RegisterSite;

public class JobBoard extends RegisterSite {
    private static JobBoard instance;

    /**
     * Created lazily on the first call, using a plain null check with no locking.
     */
    public static JobBoard getInstance() {
        if (instance == null) {
            instance = new JobBoard();
        }
        return instance;
    }

    /**
     * Last page number reported by the server; getFirstListMoreURL asks for the page after it.
     */
    private int pageNum;
    private int totalPages;
    /**
     * Read once in firstListInit; every site-type branch below compares against this cached value.
     */
    private int siteType;
    /**
     * One-based post category: 1 or 2, so postType - 1 indexes postCategories.
     */
    private int postType;
    private String[] postCategories;
    /**
     * Stays null until registerPreParser succeeds, and firstListInit resets it to null.
     */
    private SumMath sumMath;

    @Override
    public void firstListInit() {
        super.firstListInit();
        // With both values at 1, the first URL asks for page 1 and hasMoreFirstList stays false
        // until a response is parsed.
        pageNum = 1;
        totalPages = 1;
        siteType = Gorilla.getInstance().getSiteType();
        // Site type 1221 starts on category index 0; any other site type starts on index 1.
        if (siteType == 1221) {
            postType = 1;
        } else {
            postType = 2;
        }
        postCategories = new String[]{"招聘", "求职"};
        sumMath = null;
    }

    @Override
    public String getRootListURL() {
        return null;
    }

    @Override
    public String getFirstListURL() {
        String firstListUrl;

        // Site type 1221 queries type=0 and every other site type queries type=1;
        // getFirstListMoreURL and getPostNewFormEntity use the same mapping.
        if (siteType == 1221) {
            firstListUrl = ServerUrls.getHost() + "/music/cyjob/getListByPage?page=" + pageNum + "&checkStatus=1&type=0";
        } else {
            firstListUrl = ServerUrls.getHost() + "/music/cyjob/getListByPage?page=" + pageNum + "&checkStatus=1&type=1";
        }
        return firstListUrl;
    }

    @Override
    public void rootListParser(Callbacks.SimpleCallback simpleCallback) {
    }

    @Override
    public void firstListParser(Callbacks.SimpleCallback simpleCallback) {
        Logger.debug("firstListParser in");
        // Body fetched by the superclass for the URL above; if it is empty, the callback fails
        // without any parsing.
        String pageSource = getFirstListSource();
        if (StringUtils.isEmpty(pageSource)) {
            simpleCallback.onFailed();
            return;
        }

        try {
            Long siteId = Gorilla.getInstance().getSelectedSite();

            String strSource = Gorilla.getInstance().getString(R.string.source);
            Gorilla.getInstance().getString(R.string.click);
            String strDate = Gorilla.getInstance().getString(R.string.date);
            JSONObject jobObject = new JSONObject(pageSource);
            // optInt gives 0 when "state" is absent, so a response without it takes the failure
            // branch.
            int state = jobObject.optInt("state");
            if (state == 200) {
                JSONObject dataObject = jobObject.optJSONObject("data");
                // The server's values replace the local ones, so paging follows the response. For
                // example, pageNum 2 and pages 5 make hasMoreFirstList true and the next URL ask
                // for page=3.
                pageNum = dataObject.optInt("pageNum");
                totalPages = dataObject.optInt("pages");
                Logger.debug("pageNum" + pageNum);
                Logger.debug("pages" + totalPages);
                JSONArray jobArray = dataObject.optJSONArray("list");
                // Each list entry becomes one BookRecord; optString yields an empty string for a
                // missing key, so no field is set to null.
                for (int i = 0; i < jobArray.length(); i++) {
                    JSONObject jsonObject = jobArray.getJSONObject(i);
                    String title = jsonObject.optString("title");
                    String content = jsonObject.optString("content");
                    String phone = jsonObject.optString("phone");
                    String source = jsonObject.optString("source");
                    String link = jsonObject.optString("link");
                    String date = jsonObject.optString("date");
                    // The date and the source are each prefixed with their localized label, giving
                    // the two display lines of the record.
                    String summary = strDate + date;
                    String more = strSource + source;

                    Logger.debug("title " + title);
                    Logger.debug("content " + content);
                    Logger.debug("phone " + phone);
                    Logger.debug("source " + source);
                    Logger.debug("link " + link);
                    Logger.debug("date " + date);
                    Logger.debug("summary " + summary);
                    Logger.debug("more " + more);

                    BookRecord bookRecord = new BookRecord();
                    bookRecord.setSelectID(siteId);
                    bookRecord.setTitle(title);
                    bookRecord.setUrl(link);
                    bookRecord.setSummary(summary);
                    bookRecord.setMore(more);
                    bookRecord.setReply(0);
                    bookRecord.setContent(content);
                    // The phone number has no field of its own and is kept in the first generic
                    // parameter string.
                    bookRecord.setParamString1(phone);

                    // Records are inserted into the superclass's list manager page by page, so
                    // loading more pages appends to the rows already there.
                    firstListManager.insert(bookRecord);
                }

            } else {
                simpleCallback.onFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            simpleCallback.onFailed();
        }
    }

    @Override
    public void newsContentParser() {

    }

    @Override
    public Boolean hasMoreFirstList() {
        // For example, pageNum 5 of 5 gives false; right after firstListInit both are 1, which
        // also gives false.
        return pageNum < totalPages;
    }

    @Override
    public String getFirstListMoreURL() {
        String firstListMoreUrl;

        if (siteType == 1221) {
            // Asks for pageNum + 1 without changing pageNum; the field only moves when
            // firstListParser reads the server's reply.
            firstListMoreUrl = ServerUrls.getHost() + "/music/cyjob/getListByPage?page=" + (pageNum + 1) + "&checkStatus=1&type=0";
        } else {
            firstListMoreUrl = ServerUrls.getHost() + "/music/cyjob/getListByPage?page=" + (pageNum + 1) + "&checkStatus=1&type=1";
        }
        return firstListMoreUrl;
    }

    @Override
    public String getRegisterPreURL() {
        return ServerUrls.getHost() + "/music/user/registerPre";
    }

    /**
     * 获取注册问题验证
     *
     * @param simpleCallback
     */
    @Override
    public void registerPreParser(Callbacks.SimpleCallback simpleCallback) {
        // Response of the registerPre request, fetched by the superclass before this parser is
        // called.
        String source = getPageSource();
        if (StringUtils.isEmpty(source)) {
            simpleCallback.onFailed();
            return;
        }

        ResultObject resultObject = JSON.parseObject(source, ResultObject.class);
        // The data string must be non-empty; it holds the two addends as JSON and is parsed into
        // sumMath for getRegisterConfirm.
        if (resultObject.getState() == 200 && !StringUtils.isEmpty(resultObject.getData())) {
            sumMath = JSON.parseObject(resultObject.getData(), SumMath.class);
            Logger.debug("sumMath " + sumMath.toString());
            Logger.debug("sumMath " + getRegisterConfirm());
            simpleCallback.onSucceed();
        } else {
            simpleCallback.onFailed();
        }
    }

    @Override
    public String getRegisterURL() {
        return ServerUrls.getHost() + "/music/user/register";
    }

    @Override
    public String getLoginURL() {
        return ServerUrls.getHost() + "/music/user/login";
    }

    /**
     * 获取注册提交参数
     *
     * @param bundle 用户名，密码，校验
     * @return 提交参数
     */
    @Override
    public UrlEncodedFormEntity getRegisterFormEntity(Bundle bundle) {

        UrlEncodedFormEntity formEntity = null;
        // Bundle keys arg1, arg2 and arg3 carry the user name, the password and the answer to the
        // addition question.
        String userName = bundle.getString("arg1");
        String passWord = bundle.getString("arg2");
        String checkStr = bundle.getString("arg3");

        // Kept so that registerParser and loginParser can save these exact values once the server
        // answers with state 200.
        setInputUserName(userName);
        setInputPassWord(passWord);

        Map<String, String> paramDic = new HashMap<>();
        paramDic.put("userName", userName);
        paramDic.put("password", passWord);
        paramDic.put("deviceId", Gorilla.getInstance().getDeviceUUID40());
        // The user name is also sent as the phone field, so accounts are keyed by phone number.
        paramDic.put("phone", userName);
        paramDic.put("checkSum", checkStr);

        try {
            // If encoding fails, the stack trace is printed and null is returned in place of a
            // form.
            formEntity = UrlUtil.getEntity(paramDic);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return formEntity;
    }

    @Override
    public UrlEncodedFormEntity geLoginFormEntity(String account, String password) {

        Map<String, String> paramDic = new HashMap<>();
        paramDic.put("password", password);
        paramDic.put("userName", account);

        UrlEncodedFormEntity formEntity = null;

        try {
            formEntity = UrlUtil.getEntity(paramDic);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return formEntity;
    }

    /**
     * 登录校验回调
     *
     * @param callback
     */
    @Override
    public void loginParser(String pageSource, Callbacks.RetryLoadCallback callback) {

        if (StringUtils.isEmpty(pageSource)) {
            callback.onNetWorkFailed();
            return;
        }
        // Cleared before parsing, so only a state of 200 can leave the user logged in.
        setLogin(false);

        ResultObject resultObject = JSON.parseObject(pageSource, ResultObject.class);
        if (resultObject != null) {
            Logger.debug(resultObject.toString());
            int state = resultObject.getState();
            if (state == 200) {
                setLogin(true);
                updateUserName(getInputUserName());
                updatePassWord(getInputPassWord());
                Logger.debug(resultObject.getData());
                // On success the result's data string is stored as the session token.
                updateToken(resultObject.getData());
                callback.onSucceed();
            } else {
                // Any non-200 state clears the stored token and passes the server's message on.
                clearToken();
                callback.onFailed(resultObject.getMessage());
            }
        } else {
            clearToken();
            callback.onNetWorkFailed();
        }
    }

    /**
     * 注册校验回调
     *
     * @param callback
     */
    @Override
    public void registerParser(Callbacks.LoadCallback callback) {

        Logger.debug("registerParser in");
        String source = getPageSource();
        if (StringUtils.isEmpty(source)) {
            callback.onNetWorkFailed();
            return;
        }

        ResultObject resultObject = JSON.parseObject(source, ResultObject.class);

        if (resultObject != null) {
            int state = resultObject.getState();
            if (state == 200) {
                // A successful registration saves the credentials but neither logs the user in nor
                // stores a token.
                updateUserName(getInputUserName());
                updatePassWord(getInputPassWord());
                callback.onSucceed(resultObject.getMessage());
            } else {
                callback.onFailed(resultObject.getMessage());
            }
        } else {
            callback.onNetWorkFailed();
        }
    }

    @Override
    public String getLogoutURL() {
        return ServerUrls.getHost() + "/music/user/logout";
    }

    /**
     * 登出校验
     *
     * @param callback 回调接口
     */
    @Override
    public void logout(Callbacks.RetryLoadCallback callback) {
        Logger.debug("logout");
        // Reuses the session cookies so the server can tell which login to end.
        loginLoader.setCookieStore(getCookieStore());
        loginLoader.get(getLogoutURL(), new LoaderListener.HeaderLoaderCallback() {
            @Override
            public void onSuccess(Header[] headers, byte[] binaryData) {
                try {
                    String pageSource = new String(binaryData, getPageCoding());
                    Logger.debug("pageSource: " + pageSource);
                    ResultObject resultObject = JSON.parseObject(pageSource, ResultObject.class);
                    if (resultObject != null) {
                        if (resultObject.getState() == 200) {
                            // The login flag is cleared only on state 200; other states pass the
                            // server's message to onFailed.
                            setLogin(false);
                            callback.onSucceed();
                        } else {
                            callback.onFailed(resultObject.getMessage());
                        }
                    } else {
                        callback.onNetWorkFailed();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Header[] headers, byte[] binaryData) {
                // A transport failure is reported as a network failure, not as a server rejection.
                callback.onNetWorkFailed();
            }
        });
    }

    @Override
    public Boolean isPostBtShow() {
        return true;
    }

    @Override
    public String getUserNameScheme() {
        return "cy_username_scheme";
    }

    @Override
    public String getPhoneScheme() {
        return "cy_phone_message";
    }

    @Override
    public String getPassWordScheme() {
        return "cy_password_scheme";
    }

    @Override
    public String getTokenScheme() {
        return "cy_token_scheme";
    }

    @Override
    public String getMessageScheme() {
        return "cy_draft_message";
    }

    @Override
    public String getSubjectScheme() {
        return "cy_draft_subject";
    }

    @Override
    public int getUserNameHint() {
        return R.string.cy_user_hint;
    }

    @Override
    public int getPassWordHint() {
        return R.string.cy_password_hint;
    }

    @Override
    public Boolean hasPostCategory() {
        return true;
    }

    @Override
    public String[] getPostCategory() {
        return postCategories;
    }

    /**
     * Converts the one-based postType into a zero-based list index: postType 2 gives position 1.
     */
    @Override
    public int getSelectedPostCategory() {
        return postType - 1;
    }

    @Override
    public void updateSelectedPostCategory(int position) {
        // Inverse of getSelectedPostCategory: position 0 stores postType 1.
        postType = position + 1;
    }

    @Override
    public int getPostTitle() {
        // Site type 1221 uses the hire string resources; every other site type uses the job ones.
        // The two hint methods below follow the same rule.
        if (siteType == 1221) {
            return R.string.cy_hire_title;
        } else {
            return R.string.cy_job_title;
        }
    }

    @Override
    public int getPostTitleHint() {
        if (siteType == 1221) {
            return R.string.cy_hire_title_hint;
        } else {
            return R.string.cy_job_title_hint;
        }
    }

    @Override
    public int getPostBodyHint() {
        if (siteType == 1221) {
            return R.string.cy_hire_body_hint;
        } else {
            return R.string.cy_job_body_hint;
        }
    }

    @Override
    public String getPostNewURL() {
        return ServerUrls.getHost() + "/music/cyjob/insertJobCustom";
    }

    @Override
    public UrlEncodedFormEntity getPostNewFormEntity(Bundle bundle) {
        // With no bundle there is nothing to post, so no form is built.
        if (bundle == null) {
            return null;
        }

        // Bundle keys arg1, arg2 and arg3 carry the subject, the contact phone and the body.
        String subject = bundle.getString("arg1");
        String phone = bundle.getString("arg2");
        String content = bundle.getString("arg3");

        Map<String, String> paramDic = new HashMap<>();
        paramDic.put("title", subject);
        paramDic.put("phone", phone);
        paramDic.put("content", content);
        paramDic.put("userName", getUserName());
        // The saved user name and token identify the poster, so a successful login must come
        // first.
        paramDic.put("token", getToken());
        // Uses the same type value as the list query, so a new post shows up in the list this site
        // loads.
        if (siteType == 1221) {
            paramDic.put("type", String.valueOf(0));
        } else {
            paramDic.put("type", String.valueOf(1));
        }

        UrlEncodedFormEntity formEntity = null;

        try {
            formEntity = UrlUtil.getEntity(paramDic);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return formEntity;
    }

    /**
     * 发布结果解析
     *
     * @param postCallback 回调接口
     */
    @Override
    public void postNewParser(Callbacks.ResultCallback postCallback) {
        String source = getPageSource();
        if (StringUtils.isEmpty(source)) {
            postCallback.onFailed();
            return;
        }

        ResultObject resultObject = JSON.parseObject(source, ResultObject.class);
        int state = resultObject.getState();
        if (state == 200) {
            postCallback.onSucceed();
        } else {
            // A non-200 state passes the server's message to onError; onFailed is used only when
            // the response is empty.
            postCallback.onError(resultObject.getMessage());
        }
    }

    @Override
    public String getRegisterConfirm() {
        if (sumMath != null) {

            // For example, addends 3 and 4 give "3 + 4 等于多少？"; null is returned until
            // registerPreParser has stored a question.
            return String.valueOf(sumMath.getArg1()) + " + " + String.valueOf(sumMath.getArg2()) + " 等于多少？";
        }
        return null;
    }


}
