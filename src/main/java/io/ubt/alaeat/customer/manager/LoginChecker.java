/*
 * Static helpers. Signed in means a stored UserInfo whose isLogin is 1. toLogin starts the sign-in
 * activity from the given context.
 */
package io.ubt.alaeat.customer.manager;

import android.content.Context;
import android.content.Intent;

import stubs.signin.SignInActivity;

public class LoginChecker {

    public static boolean isLoggedIn(Context context) {
        UserInfoManager.UserInfo userInfo = UserInfoManager.getInstance(context).getUserInfo();
        return userInfo != null && userInfo.getIsLogin() == 1;
    }

    /** Opens the sign-in screen. */
    public static void toLogin(Context context) {
        context.startActivity(new Intent(context, SignInActivity.class));
    }
}
