/*
 * Tests the quiz in drawer item 5. openQuiz stores the reader id under
 * QuizFragment.FACEBOOK_USER_ID_FOR_QUIZ before MainActivity starts, then waits until the quiz
 * fragment's progress bar is gone. send taps the send button and waits until the button hides; the
 * question's text view then holds the portal's reply. The stub portal records the answer ids per
 * reader, and the tests compare them.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(HostRunner.class)
public class QuizTest {

    /** Drawer item 5, for a reader whose Facebook id is stored (none when null), once loaded. */
    private static View openQuiz(String readerId) {
        Context app = RuntimeEnvironment.getApplication();
        // With null, the preference stays unset and the fragment shows only the no-quiz text.
        if (readerId != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(QuizFragment.FACEBOOK_USER_ID_FOR_QUIZ, readerId).commit();
        }
        MainActivity main = Screens.startMain();
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, 5, 5);
        // Loading is done only when the container holds the quiz fragment and its progress bar is
        // gone.
        Host.waitUntil("quiz", () -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof QuizFragment && main.findViewById(R.id.pb_quiz).getVisibility() == View.GONE);
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static String send(View quiz) {
        quiz.findViewById(R.id.btn_send_quiz).performClick();
        // Once the reply arrives, the send button hides and the question's text view is reused for
        // the reply.
        Host.waitUntil("reply", () -> !quiz.findViewById(R.id.btn_send_quiz).isShown());
        return ((TextView) quiz.findViewById(R.id.tv_text_quiz)).getText().toString();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void readerAnswersSingleChoiceQuiz() throws Exception {
        View quiz = openQuiz("reader-single");
        RadioGroup answers = (RadioGroup) quiz.findViewById(R.id.radio_group_quiz);
        assertEquals(Arrays.asList("Sizningcha, 2027-yilda so'm kursi qanday o'zgaradi?", "Mustahkamlanadi",
                "O'zgarmaydi", "Zaiflashadi"), Host.texts(quiz).subList(0, 4));
        // Answers are as large as the question on a dense screen too.
        assertEquals(((TextView) quiz.findViewById(R.id.tv_text_quiz)).getTextSize(),
                ((TextView) answers.getChildAt(0)).getTextSize(), 0.01f);
        assertTrue(answers.getChildAt(0) instanceof RadioButton);
        answers.getChildAt(0).performClick();
        // In single choice, the second click replaces the first, so the portal records only one
        // answer.
        answers.getChildAt(1).performClick();
        assertEquals("Rahmat! Sizning ovozingiz qabul qilindi.", send(quiz));
        assertEquals(Arrays.asList(12), PortalServer.shared().getQuizAnswers().get("reader-single"));

        View again = openQuiz("reader-single");
        // For a reader who has already voted, reopening shows only the thanks text and no quiz.
        assertEquals(Arrays.asList("Rahmat! Sizning ovozingiz qabul qilindi."), Host.texts(again));
    }

    @Test
    public void multipleChoiceQuizSendsEveryCheckedAnswer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_language_key), "ru_RU").commit();
        // SettingsHelper is initialized again so the app reads the new language before the quiz
        // loads.
        SettingsHelper.getInstance().initialize(app);
        View quiz = openQuiz("reader-multiple");
        RadioGroup answers = (RadioGroup) quiz.findViewById(R.id.radio_group_quiz);
        assertEquals("Какие темы вам интересны?", Host.texts(quiz).get(0));
        assertEquals(4, answers.getChildCount());
        // Multiple-choice answers are CheckBoxes inside the same RadioGroup, so both clicked
        // answers stay checked and both are sent.
        assertTrue(answers.getChildAt(3) instanceof CheckBox);
        answers.getChildAt(0).performClick();
        answers.getChildAt(2).performClick();
        assertEquals("Спасибо! Ваш ответ учтён.", send(quiz));
        assertEquals(Arrays.asList(21, 23), PortalServer.shared().getQuizAnswers().get("reader-multiple"));
    }

    @Test
    public void sendingWithNothingChosenOnlyWarns() throws Exception {
        View quiz = openQuiz("reader-undecided");
        quiz.findViewById(R.id.btn_send_quiz).performClick();
        // With nothing chosen, the tap only shows a toast.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        Host.settle(300);
        assertTrue(quiz.findViewById(R.id.btn_send_quiz).isShown());
        // The check is on the request log, not the reply, so it proves no answer request left for
        // this reader.
        assertFalse(PortalServer.shared().getRequests().stream().anyMatch(r -> r.contains("readerId=reader-undecided&quizid")));
    }

    @Test
    public void readerWithoutFacebookIdGetsNoQuiz() throws Exception {
        View quiz = openQuiz(null);
        assertEquals(Arrays.asList(quiz.getContext().getString(R.string.no_quiz_text)), Host.texts(quiz));
    }
}
