/*
 * Shows a quiz fetched from a server and sends back the chosen answers. onCreateView reads a
 * stored Facebook user id. If there is none, it starts a Facebook login whose success fetches the
 * quiz; cancel or error goes straight to onPostExecute with an empty result. onPostExecute handles
 * every server reply: it builds radio or check buttons from a parsed Quiz, or shows the reply's
 * plain text. onClick gathers the selected answer ids and posts them with a fresh HttpAsyncTask,
 * whose reply returns through onPostExecute. The login result reaches its callback only because
 * onActivityResult forwards it to callbackManager.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.models.Answer;
import com.dalvivia.xabar.uz.models.Quiz;
import com.dalvivia.xml.XmlHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuizFragment extends BaseFragment implements
		AsyncTaskCallback, View.OnClickListener {
	/**
	 * Key in the default shared preferences; a missing, empty or "0" value means the user must log
	 * in first.
	 */
	protected static final String FACEBOOK_USER_ID_FOR_QUIZ = "facebook_user_id_for_quiz";
	private String mUserId = "";
	private TextView mText;
	private RadioGroup mRadioGroup;
	private Button mBtnSend;
	private Quiz mQuiz;
	private ProgressBar mProgressBar;
	/**
	 * Created in onCreate, before onCreateView registers the login callback on it.
	 */
	CallbackManager callbackManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();
	}
	// Logs the SHA hash of the app's signing certificates
	private void logHashKey(){
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
					"com.dalvivia.xabar.uz",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("xml", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}

		} catch (Exception e) {

		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_quiz, container,
				false);
		// Adds mActionBarHeight to the top padding so the content starts below the action bar.
		rootView.setPadding(rootView.getPaddingLeft(), rootView
				.getPaddingTop() + mActionBarHeight, rootView
				.getPaddingRight(), rootView.getPaddingBottom());

		mText = (TextView) rootView.findViewById(R.id.tv_text_quiz);
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_quiz);
		mBtnSend = (Button) rootView.findViewById(R.id.btn_send_quiz);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_quiz);

		mBtnSend.setOnClickListener(this);
		// Stays hidden until onPostExecute parses a quiz.
		mBtnSend.setVisibility(View.GONE);
		// Created before the login branch, so onSuccess can execute it and onDestroyView can
		// always cancel it.
		mHttpAsyncTask = new HttpAsyncTask(this);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		mUserId = sp.getString(FACEBOOK_USER_ID_FOR_QUIZ, "");
		if(mUserId == null || mUserId.equals("") || mUserId.equals("0")){
			LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            mUserId = loginResult.getAccessToken().getUserId();
							mHttpAsyncTask.execute(UrlHelper.getInstance()
									.getQuizUrl(mUserId));
                            // The id is stored only after a successful login, so later visits skip
                            // the login.
                            sp.edit()
                                    .putString(FACEBOOK_USER_ID_FOR_QUIZ, mUserId)
                                    .commit();
                        }

                        @Override
                        public void onCancel() {
                            // With an empty result, a failed parse gives empty stripped text, so
                            // no_quiz_text is shown.
                            onPostExecute("");
						}

                        @Override
                        public void onError(FacebookException exception) {
                            onPostExecute("");
						}
                    });
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile"));
        }else{
            mHttpAsyncTask.execute(UrlHelper.getInstance()
                    .getQuizUrl(mUserId));
        }
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cancels any pending request before the views it would update are released.
		mHttpAsyncTask.cancel(true);
		super.onDestroyView();
	}

	@Override
	public void onPostExecute(String result) {
		// Replies to both the quiz fetch and an answer submit arrive here. A reply that is not a
		// quiz hides the choices and shows its text.
		mQuiz = XmlHelper.getQuizXml().getObject(result);
		if (mQuiz == null) {
			for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
				View box = mRadioGroup.getChildAt(i);
				box.setVisibility(View.GONE);
			}
			// Lazily strips tag-like runs, e.g. "<b>Thanks</b>" becomes "Thanks".
			String text = result.replaceAll("\\<.*?>", "");
			if(text.equals("")){
				text = getString(R.string.no_quiz_text);
			}
			mText.setText(text);
			mBtnSend.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		mText.setText(mQuiz.getText());
		// Drops earlier choices, including any hidden ones, before rebuilding.
		mRadioGroup.removeAllViews();
		for (Answer answer : mQuiz.getAnswers()) {
			Button btn;
			// Type 0 gives single-choice radio buttons; any other type gives checkboxes.
			if (mQuiz.getTypeId() == 0) {
				btn = new RadioButton(getActivity());
			} else {
				btn = new CheckBox(getActivity());
			}
			btn.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
			int dx = (int) getActivity().getResources().getDimension(
					R.dimen.activity_horizontal_margin);
			btn.setPadding(btn.getPaddingLeft() + dx, btn.getPaddingTop(),
					btn.getPaddingRight(), btn.getPaddingBottom());
			btn.setTextColor(getResources().getColor(R.color.text_color));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.article_text_size));
			btn.setText(answer.getText());
			// Each view id is the answer id, so onClick and getCheckedRadioButtonId read answer
			// ids back directly.
			btn.setId(answer.getId());

			mRadioGroup.addView(btn);
		}
		mBtnSend.setEnabled(true);
		mBtnSend.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		// Taps are ignored while a request runs, which prevents a second submit of the same
		// answer.
		if (mHttpAsyncTask != null && mHttpAsyncTask.isRunning()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_send_quiz:
			List<Integer> answerIds = new ArrayList<Integer>();
			// Type 1 casts every child to CheckBox, which matches onPostExecute building
			// checkboxes for every non-zero type.
			if (mQuiz.getTypeId() == 1) {
				for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
					CheckBox box = (CheckBox) mRadioGroup.getChildAt(i);

					if (box.isChecked()) {
						try {
							answerIds.add(box.getId());
						} catch (Exception e) {
						}
					}
				}
			} else {
				int ansID = mRadioGroup.getCheckedRadioButtonId();
				// getCheckedRadioButtonId gives -1 when nothing is checked; the > 0 test also
				// skips an answer whose id is 0.
				if (ansID > 0) {
					answerIds.add(ansID);
				}
			}
			if (answerIds.size() == 0) {
				Toast.makeText(getActivity(), "Pease, choose answer",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String url = UrlHelper.getInstance().getAnswerUrl(mUserId,
					mQuiz.getId(), answerIds);
			// The button stays disabled until a reply's onPostExecute re-enables it.
			mBtnSend.setEnabled(false);
			mProgressBar.setVisibility(View.VISIBLE);
			// A new task is needed because an AsyncTask can be executed only once.
			mHttpAsyncTask = new HttpAsyncTask(this);
			mHttpAsyncTask.execute(url);
			break;

		default:
			break;
		}
	}

}
