/*
 * Stores the member as JSON in preferences under one key and parses it again on every getUserInfo,
 * so no copy is kept in memory. setUserInfo writes first, then calls each listener with the new
 * value on the caller's thread. null signs out by storing an empty string.
 */
package io.ubt.alaeat.customer.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.ubt.alaeat.customer.util.SpUtil;

/**
 * The signed-in member, kept across starts; listeners hear of every change.
 */
public class UserInfoManager {
    private static final String KEY = "SP_USER_INFO";
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    /**
     * Copy-on-write, so a listener may remove itself while being notified.
     */
    private final List<OnUserInfoChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Each getInstance call replaces it with that caller's application context, so getInstance
     * must have run before any other method.
     */
    private Context context;

    public static UserInfoManager getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        String json = (String) SpUtil.get(context, KEY, "");
        // An empty string means no member. Each call returns a new object, so changes to it are
        // not saved until passed to setUserInfo.
        return json.isEmpty() ? null : JSON.parseObject(json, UserInfo.class);
    }

    public void setUserInfo(UserInfo userInfo) {
        SpUtil.put(context, KEY, userInfo == null ? "" : JSON.toJSONString(userInfo));
        for (OnUserInfoChangedListener listener : listeners) {
            listener.onUserInfoChanged(userInfo);
        }
    }

    public void addListener(OnUserInfoChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnUserInfoChangedListener listener) {
        listeners.remove(listener);
    }

    public interface OnUserInfoChangedListener {
        void onUserInfoChanged(UserInfo userInfo);
    }

    public static class UserInfo {
        private String memberId;
        private int isLogin;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        /** 1 while the member is signed in. */
        public int getIsLogin() {
            return isLogin;
        }

        public void setIsLogin(int isLogin) {
            this.isLogin = isLogin;
        }
    }
}
