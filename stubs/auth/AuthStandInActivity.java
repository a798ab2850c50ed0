// Stand-in for FirebaseUI's sign-in screens: a plain screen that signs an email in on the FirebaseAuth
// stand-in and returns RESULT_OK with a result intent that IdpResponse reads. The email comes from
// EXTRA_EMAIL (then the screen answers at once) or is typed into the screen's field. Backing out
// returns RESULT_CANCELED. Must be declared in the manifest.
package auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;

public class AuthStandInActivity extends Activity {
    public static final String EXTRA_EMAIL = "auth.extra.EMAIL";
    public static final String EXTRA_TERMS_URL = "auth.extra.TERMS_URL";
    public static final String EXTRA_PRIVACY_URL = "auth.extra.PRIVACY_URL";
    public static final String EXTRA_LOGO = "auth.extra.LOGO";
    public static final String EXTRA_THEME = "auth.extra.THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        if (!TextUtils.isEmpty(email)) {
            signIn(email);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        EditText emailInput = new EditText(this);
        emailInput.setHint("Email");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailInput);
        Button signInButton = new Button(this);
        signInButton.setText("Sign in with email");
        signInButton.setOnClickListener(v -> {
            String typed = emailInput.getText().toString().trim();
            if (typed.isEmpty()) {
                emailInput.setError("Enter your email");
            } else {
                signIn(typed);
            }
        });
        layout.addView(signInButton);
        TextView terms = new TextView(this);
        terms.setText("Terms: " + getIntent().getStringExtra(EXTRA_TERMS_URL)
                + "\nPrivacy: " + getIntent().getStringExtra(EXTRA_PRIVACY_URL));
        layout.addView(terms);
        setContentView(layout);
    }

    private void signIn(String email) {
        // Only an email is taken, with no password, unlike FirebaseUI's email sign-in, which asks
        // for one.
        FirebaseAuth.getInstance().signInWithEmail(email).addOnCompleteListener(task -> {
            // A failed sign-in sets no result and leaves the screen open, unlike FirebaseUI, which
            // reports the error.
            if (task.isSuccessful()) {
                setResult(RESULT_OK, new IdpResponse("password", email).toIntent());
                finish();
            }
        });
    }
}
