package example;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import prefs.AccountPrefs;

/**
 * The start: does the host's part (Robolectric is Android here) and prints what the login
 * screen shows. Run with: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The stand-in account server on a free local port, the host setting pointed at it, a
        // connected Wi-Fi network, a signed package, and the host SDK given the app context.
        Application app = TestHost.setUp();
        System.out.println("account server: " + TestHost.server.getBaseUrl());

        // The host SDK loads the library, which registers its account provider, then hands it
        // its key.
        Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
        XNManager.AccountProvider provider = XNManager.getInstance().getAccountProvider();
        provider.applyKey(app, "example-client", 1);
        TestHost.waitFor(() -> TestHost.server.applyKeyCount() == 1);
        System.out.println("key uploaded: " + TestHost.server.applyKeyCount() + " request, logged in: " + provider.isLogged(app));

        // An auth request, answered by the login screen.
        PalmAuthRequest request = PalmAuthManager.getInstance(app).createAuthRequest(new PalmAuthParam("example-app", false),
                answered -> System.out.println("auth request answered: " + (answered.isCancelled() ? "cancelled" : answered.getResult())));
        Intent intent = new Intent(app, LoginActivity.class)
                .putExtra("auth_request", request.getAuthRequestId())
                .putExtra("isFinish", true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        TestHost.waitFor(() -> !AccountPrefs.getInstance(app).getCloudConfig().isEmpty()
                && activity.presenter.getCountryData() != null);

        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.title);
        System.out.println("action bar title: '" + title.getText() + "'");
        System.out.println("note title: " + ((TextView) activity.findViewById(R.id.noteTitle)).getText());
        System.out.println("tips: " + ((TextView) activity.findViewById(R.id.tvLoginTips)).getText());
        System.out.println("agreement: " + ((TextView) activity.findViewById(R.id.agreement)).getText());
        System.out.println("dialing code: " + activity.presenter.getDialingCode());
        System.out.println("check control: " + activity.verifyInput.getText());
        System.out.println("get code enabled: " + activity.smsCodeInput.getCodeButton.isEnabled()
                + ", log in enabled: " + activity.loginButton.isEnabled());

        // Leaving without logging in cancels the request.
        activity.onBackPressed();
        System.out.println("request cancelled: " + request.isCancelled());
        controller.pause().stop().destroy();
    }
}
