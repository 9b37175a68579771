/*
 * Shows a contact form when the device is online and ApiClient.isAvailable() is true, and
 * otherwise returns a no-internet layout with no form behaviour. A tap on the send button reads
 * the three fields and hides any earlier message. It then checks the connection, the name, the
 * e-mail format and the message in that order, and shows the first problem found through
 * showProblem. A valid form is packed into a map and posted by SendContactTask off the main
 * thread. The task's success flag then picks showSuccess or showProblem. rootView and the form
 * field views are shared between the click handler and the task.
 */
package ovh.oft.sim;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

import ovh.oft.sim.util.ApiClient;
import ovh.oft.sim.util.FileNameSanitizer;
import ovh.oft.sim.util.NetworkChecker;

public class ContactFragment extends l {
    /**
     * Set only while attached to a context that implements ContactListener, and cleared again in
     * p().
     */
    private ContactListener listener;
    private NetworkChecker networkChecker;
    private ApiClient apiClient;
    /**
     * Holds whichever layout was inflated; the click handler and the task both find the form views
     * and resources through it.
     */
    private View rootView;
    private TextView successText;
    private TextView problemText;
    private TextView sendButton;
    /**
     * These three are looked up only inside the send click handler, so they stay null until the
     * first tap; the task that clears them is only started after that lookup.
     */
    private EditText nameField;
    private EditText emailField;
    private EditText messageField;

    /**
     * Displays the success message
     */
    private void showSuccess(String message) {
        FirebaseCrash.log("Contact CommentSuccess");
        // Hiding the other banner first keeps the success and problem texts from showing together
        // after any call.
        problemText.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
        // setPadding takes pixels, so this 30/15 inset changes its visible size with screen
        // density.
        successText.setPadding(30, 15, 30, 15);
        successText.setText(message);
    }

    /**
     * Displays the error message
     */
    private void showProblem(String message) {
        FirebaseCrash.log("Contact CommentPB");
        successText.setVisibility(View.GONE);
        problemText.setVisibility(View.VISIBLE);
        problemText.setPadding(30, 15, 30, 15);
        problemText.setText(message);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FirebaseCrash.log("Contact onCreateView");
        // Only a NullPointerException is caught here; it is logged and reported so that the view
        // is still built.
        try {
            c().setTitle(b(R.string.contact));
            ((AppCompatActivity) c()).f().a(b(R.string.contact));
        } catch (NullPointerException e) {
            FirebaseCrash.log("Contact onCreateView NullPointerException : " + e.getMessage());
            FirebaseCrash.report(e);
        }
        networkChecker = new NetworkChecker(b());
        apiClient = new ApiClient(b());

        // Both checks run once, when the view is built; if either fails, none of the form views or
        // the click listener are set up.
        if(networkChecker.isConnected() && apiClient.isAvailable()) {
            rootView = inflater.inflate(R.layout.fragment_contact, container, false);
            successText = (TextView) rootView.findViewById(R.id.contactSentSuccess);
            problemText = (TextView) rootView.findViewById(R.id.contactSendPB);
            sendButton = (TextView) rootView.findViewById(R.id.contact_send);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseCrash.log("Contact onCreateView send onClick");
                    // The fields are looked up again on each tap and kept in fields so that
                    // onPostExecute can clear them after a successful send.
                    nameField = (EditText) rootView.findViewById(R.id.contact_name);
                    String name = nameField.getText().toString();
                    emailField = (EditText) rootView.findViewById(R.id.contact_mail);
                    String email = emailField.getText().toString();
                    messageField = (EditText) rootView.findViewById(R.id.contact_message);
                    String message = messageField.getText().toString();

                    problemText.setVisibility(View.GONE);
                    successText.setVisibility(View.GONE);

                    // The keyboard is hidden only when something holds focus, using rootView's
                    // window token.
                    if (c().getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager)c().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    }

                    // Checks run in order and stop at the first failure. Example: name "Ann",
                    // e-mail "ann@" and an empty message give the mail-format problem, because the
                    // e-mail is checked before the message.
                    if(!networkChecker.isConnected()) {
                        showProblem(c().getResources().getString(R.string.no_internet_message));
                    } else if(name.equals("")) {
                        showProblem(c().getResources().getString(R.string.contact_send_name_empty));
                    } else if(!email.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        if(message.equals("")) {
                            showProblem(c().getResources().getString(R.string.contact_send_message_empty));
                        } else {
                            // The map keys are the parameter names handed to ApiClient.post. A new
                            // task is built for each send, since an AsyncTask instance can only be
                            // executed once.
                            HashMap<String, String> formData = new HashMap<>();
                            formData.put("name", name);
                            formData.put("mail", email);
                            formData.put("message", message);

                            SendContactTask task = new SendContactTask();
                            task.setFormData(formData);
                            task.execute();
                        }
                    } else {
                        showProblem(c().getResources().getString(R.string.contact_send_mail_format));
                    }
                }
            });
        } else {
            rootView = inflater.inflate(R.layout.alert_no_internet, container, false);
        }

        return rootView;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        FirebaseCrash.log("Contact onAttach");
        // Any context that does not implement ContactListener makes this throw a RuntimeException,
        // so the host must implement the interface.
        if (context instanceof ContactListener) {
            listener = (ContactListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        FirebaseCrash.log("Contact onCreate");
    }

    @Override
    public void p() {
        super.p();
        FirebaseCrash.log("Contact onDetach");
        listener = null;
    }

    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface ContactListener {}

    /**
     * Posts the form in doInBackground and reports the outcome on the main thread; the success
     * flag is the only result passed between the two steps.
     */
    private class SendContactTask extends AsyncTask<Void, Void, Void> {
        private HashMap<String, String> formData;
        /**
         * Stays false unless the processed reply equals "ok" exactly, so any other reply counts as
         * a failure.
         */
        private boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FirebaseCrash.log("Contact SendContact onPreExecute");
        }

        @Override
        protected Void doInBackground(Void... params) {
            FirebaseCrash.log("Contact SendContact doInBackground");
            ApiClient httpClient = new ApiClient(b());
            String url = "https://service.example/contact/sim";

            String jsonString = httpClient.post(url, formData);
            // The raw reply goes through FileNameSanitizer.sanitize before the comparison, and
            // equals is case-sensitive, so a reply of "OK" would be shown as a problem.
            String response = new FileNameSanitizer().sanitize(jsonString);
            success = response.equals("ok");

            return null;
        }

        /**
         * Runs on the main thread; fields are cleared only after a success so a failed message can
         * be retried. Texts are read through the form's own view, which still has them once the
         * fragment has left its activity.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            FirebaseCrash.log("Contact SendContact onPostExecute");

            if(success) {
                showSuccess(rootView.getResources().getString(R.string.contact_send_success));

                nameField.setText("");
                emailField.setText("");
                messageField.setText("");
            } else {
                showProblem(rootView.getResources().getString(R.string.contact_send_problem));
            }
        }

        /**
         * Must be called before execute, since doInBackground posts whatever map is stored here.
         */
        public void setFormData(HashMap<String, String> formData) {
            this.formData = formData;
        }
    }
}
