/*
 * Shows a feedback form with name, phone, email and message fields, prefills some of them from the
 * device, and posts the form to the server. onCreateView binds the four inputs and their row
 * containers, which onClick and isValid share. A click copies the inputs into a Feedback, and
 * isValid marks each row valid or invalid. Only a fully valid form starts a background post, and
 * its result decides whether the inputs are cleared and which dialog is shown.
 */
package com.dalvivia.xabar.uz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalvivia.helpers.DeviceUtils;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.WebHelper;
import com.dalvivia.xabar.uz.models.Feedback;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {


    private View mRLName;
    private View mRLPhone;
    private View mRLEmail;
    private View mRLText;

    private EditText mETName;
    private EditText mETPhone;
    private EditText mETEmail;
    private EditText mETText;
    public FeedbackFragment(){

    }
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Top padding grows by the inherited action bar height so the form starts below the bar,
        // while the other sides keep the layout's padding.
        rootView.setPadding(rootView.getPaddingLeft(), mActionBarHeight + rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());

        mRLName = rootView.findViewById(R.id.rl_name);
        mRLPhone = rootView.findViewById(R.id.rl_phone);
        mRLEmail = rootView.findViewById(R.id.rl_email);
        mRLText = rootView.findViewById(R.id.rl_text);

        mETName= (EditText) rootView.findViewById(R.id.et_name_feedback);
        mETPhone= (EditText) rootView.findViewById(R.id.et_phone_feedback);
        mETEmail= (EditText) rootView.findViewById(R.id.et_email_feedback);
        mETText= (EditText) rootView.findViewById(R.id.et_text_feedback);

        mETPhone.setText(DeviceUtils.getCurrentPhoneNumber(getActivity()));
        String email=DeviceUtils.getCurrentEmail(getActivity());
        String name=email.substring(0, Math.max(0, email.indexOf("@")));
        mETEmail.setText(email);
        mETName.setText(name);

        Button btnSend= (Button) rootView.findViewById(R.id.btn_send_feedback);
        btnSend.setOnClickListener(this);
        return rootView;
    }

	@Override
	public void onClick(View v) {
		Feedback feedback=new Feedback();
		feedback.setName(mETName.getText().toString());
		feedback.setPhoneNumber(mETPhone.getText().toString());
		feedback.setEmail(mETEmail.getText().toString());
		feedback.setText(mETText.getText().toString());
        feedback.setKey("FEEDBACK_KEY_PLACEHOLDER");
        // An invalid form sends nothing, and isValid has already highlighted its invalid rows.
        if(isValid(feedback)){
            AsyncTask<Feedback, Void, Boolean> task=new AsyncTask<Feedback, Void, Boolean>(){
                private ProgressDialog prog;

                @Override
                protected void onPreExecute() {
                    prog= ProgressDialog.show(getActivity(), getString(R.string.sending_loader_title), getString(R.string.sending_loader_message));
                    // Back dismisses the dialog but does not cancel the task, so onPostExecute
                    // still runs and shows the result dialog.
                    prog.setCancelable(true);
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Feedback... params) {
                    String url = UrlHelper.getInstance().getFeedbackUrl();
                    // Runs off the main thread. params[0] is the single Feedback passed to execute
                    // below, and the post's boolean result goes to onPostExecute.
                    return WebHelper.getWebData().postData(url, params[0], Feedback.class);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    // Inputs are cleared only on success, so a failed send keeps the text for
                    // another try.
                    if(isSuccess){
                        setETEmpty();
                    }
                    prog.dismiss();

                    String title = isSuccess ? getString(R.string.sent_dialog_title) : getString(R.string.sent_dialog_error_title);
                    String message = isSuccess ? getString(R.string.sent_dialog_message) : getString(R.string.sent_dialog_error_message);
                    int iconRes = isSuccess? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert;

                    new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton("OK", null)
                            .setIcon(iconRes)
                            .show();
                }
            };

            task.execute(feedback);
        }

	}

    /**
     * Checks all four fields without stopping at the first failure, so after one click each row's
     * background shows its own state. Name and message only need to be non-empty, while phone and
     * email must also match the platform's phone and email patterns.
     */
    private boolean isValid(Feedback feedback) {
        boolean result = true;
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);

        if(feedback.getName().equals("")){
            mRLName.setBackgroundResource(R.drawable.invalid_edittext_background);
            result = false;
        }
        else{
            mRLName.setBackgroundResource(R.drawable.edittext_background);
        }

        if(feedback.getPhoneNumber().equals("") || !Patterns.PHONE.matcher(feedback.getPhoneNumber()).matches()){
            mRLPhone.setBackgroundResource(R.drawable.invalid_edittext_background);
            result = false;
        }
        else{
            mRLPhone.setBackgroundResource(R.drawable.edittext_background);
        }

        if(feedback.getEmail().equals("") || !Patterns.EMAIL_ADDRESS.matcher(feedback.getEmail()).matches()){
            mRLEmail.setBackgroundResource(R.drawable.invalid_edittext_background);
            result = false;
        }
        else{
            mRLEmail.setBackgroundResource(R.drawable.edittext_background);
        }

        if(feedback.getText().equals("")){
            mRLText.setBackgroundResource(R.drawable.invalid_edittext_background);
            result = false;
        }
        else{
            mRLText.setBackgroundResource(R.drawable.edittext_background);
        }

        // Setting a background drawable can replace a view's padding with the drawable's own, so
        // afterwards each row gets the horizontal margin back, with zero vertical padding.
        mRLName.setPadding(padding, 0, padding, 0);
        mRLPhone.setPadding(padding, 0, padding, 0);
        mRLEmail.setPadding(padding, 0, padding, 0);
        mRLText.setPadding(padding, 0, padding, 0);

        return result;
    }


    /**
     * This also clears the phone and email that onCreateView prefilled.
     */
    protected void setETEmpty() {
        mETName.setText("");
        mETPhone.setText("");
        mETEmail.setText("");
        mETText.setText("");
    }
	
}
