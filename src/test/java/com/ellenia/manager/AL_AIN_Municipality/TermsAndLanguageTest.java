package com.ellenia.manager.AL_AIN_Municipality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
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
        click(terms, R.id.ivBack);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void theTermsShowTheArabicBackIconUnderArabic() {
        libFile().setUserCurrentLocale("ar");
        TermsCondition terms = Robolectric.buildActivity(TermsCondition.class).setup().get();
        ImageView back = terms.findViewById(R.id.ivBack);
        assertEquals(R.drawable.ic_back_icon_ar, shadowOf(back.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSignInFooterStoresAppliesAndHighlightsTheLanguage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvArabic);
        assertEquals("ar", libFile().getUserCurrentLocale());
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(login.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Color.WHITE, ((TextView) restarted.findViewById(R.id.tvArabic)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) restarted.findViewById(R.id.tvEnglish)).getCurrentTextColor());
    }

    @Test
    public void theDrawerChangesTheLanguageAndRestartsTheMainScreen() throws Exception {
        signIn("1001", "director1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.llChangeLanguage);
        ListView languages = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        languages.performItemClick(null, 1, 1);
        assertEquals("ar", libFile().getUserCurrentLocale());
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
