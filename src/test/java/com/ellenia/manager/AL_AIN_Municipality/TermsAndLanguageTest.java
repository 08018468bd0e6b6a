/*
 * Robolectric tests for the terms screen and for language switching. The login screen's agree text
 * must open the terms screen, whose back icon finishes it and shows an Arabic drawable when the
 * stored locale is "ar". Choosing a language, from the login footer or from the main screen's
 * drawer dialog, must store it, set the default Locale and relaunch the same screen. Robolectric
 * only records the relaunch intent, so each test builds a fresh activity to see the new language.
 */
package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenia.manager.AL_AIN_Municipality.activity.LoginActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.MainActivity;
import com.ellenia.manager.AL_AIN_Municipality.activity.TermsCondition;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TermsAndLanguageTest extends AppTest {

    @Test
    public void theAgreeTextOpensTheTermsWhoseBackIconClosesThem() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvIAgree);
        assertEquals(TermsCondition.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        TermsCondition terms = Robolectric.buildActivity(TermsCondition.class).setup().get();
        View back = terms.findViewById(R.id.ivBack);
        // The label is expected to be the second child of the back icon's parent, at index 1. A
        // layout change that moves it breaks this cast or lookup.
        assertEquals("Back", ((TextView) ((ViewGroup) back.getParent()).getChildAt(1)).getText().toString());
        assertTrue(text(terms, R.id.tvTerms).startsWith("This app is for the managers"));
        click(terms, R.id.ivBack);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void theTermsShowTheArabicBackIconUnderArabic() {
        // This is set before the activity is built, so its setup reads "ar" when it picks the back
        // drawable.
        libFile().setUserCurrentLocale("ar");
        TermsCondition terms = Robolectric.buildActivity(TermsCondition.class).setup().get();
        ImageView back = terms.findViewById(R.id.ivBack);
        assertEquals(R.drawable.ic_back_icon_ar, shadowOf(back.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSignInFooterStoresAppliesAndHighlightsTheLanguage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvArabic);
        assertArabicStoredAppliedAndRestarted(login);

        // The finished screen stays as it was. This new instance reads the stored "ar" during
        // setup.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The selected language is white and the other one is black, so the colours swap when the
        // choice changes.
        assertEquals(Color.WHITE, ((TextView) restarted.findViewById(R.id.tvArabic)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) restarted.findViewById(R.id.tvEnglish)).getCurrentTextColor());
        assertEquals("تسجيل الدخول", text(restarted, R.id.tvSignIn));

        click(restarted, R.id.tvEnglish);
        assertEquals("en", libFile().getUserCurrentLocale());
        LoginActivity english = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("SIGN IN", text(english, R.id.tvSignIn));
    }

    @Test
    public void theDrawerChangesTheLanguageAndRestartsTheMainScreen() throws Exception {
        signIn("1001", "director1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 is Arabic and position 0 is English, as the assertions after each call show.
        chooseLanguage(main, 1);
        assertArabicStoredAppliedAndRestarted(main);

        MainActivity arabic = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("تغيير اللغة", text(arabic, R.id.tvChangeLanguage));
        chooseLanguage(arabic, 0);
        assertEquals("en", libFile().getUserCurrentLocale());
        MainActivity english = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Change Language", text(english, R.id.tvChangeLanguage));
    }

    /** The screen stored and applied "ar", then finished and started itself anew. */
    private static void assertArabicStoredAppliedAndRestarted(Activity screen) {
        assertEquals("ar", libFile().getUserCurrentLocale());
        // Checking the JVM default locale shows the choice was applied to the whole process, not
        // only stored.
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(screen.isFinishing());
        // The intent must target the screen's own class, which is how a restart shows here.
        assertEquals(screen.getClass().getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void chooseLanguage(MainActivity main, int position) {
        click(main, R.id.llChangeLanguage);
        // This is the dialog most recently shown by the drawer click. The cast fails unless it is
        // the support-library AlertDialog.
        ListView languages = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // This fires the list's item-click listener as a tap on that row would, with the position
        // also passed as the id.
        languages.performItemClick(null, position, position);
    }
}
