// Stand-in for the sign-in service (not part of this app): a plain screen that signs in the member
// whose id is typed, through UserInfoManager, and closes.
package stubs.signin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.ubt.alaeat.customer.gongcha.R;
import io.ubt.alaeat.customer.manager.UserInfoManager;

public class SignInActivity extends Activity {

    public static void signIn(Context context, String memberId) {
        UserInfoManager.UserInfo userInfo = new UserInfoManager.UserInfo();
        userInfo.setMemberId(memberId);
        userInfo.setIsLogin(1);
        UserInfoManager.getInstance(context).setUserInfo(userInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText member = new EditText(this);
        member.setHint(R.string.sign_in_member);
        Button button = new Button(this);
        button.setText(R.string.sign_in_button);
        button.setOnClickListener(v -> {
            if (member.getText().length() > 0) {
                signIn(this, member.getText().toString().trim());
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(member);
        layout.addView(button);
        setContentView(layout);
    }
}
