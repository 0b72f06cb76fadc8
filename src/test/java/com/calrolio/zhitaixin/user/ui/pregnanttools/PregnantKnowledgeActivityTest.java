/*
 * Tests the pregnancy knowledge screen against ToolsTestServer. The category request becomes one
 * radio tab per category, and the first page's list loads that category's articles. Tapping an
 * article records an intent to ArticleDetailActivity, and the parcelled Post inside it must carry
 * the article's id and title.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;
import com.calrolio.zhitaixin.user.ui.guard.ArticleDetailActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.knowledge.PregnantKnowledgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pregnancy knowledge: a tab per category, its articles, and an article opened by its id. */
@RunWith(RobolectricTestRunner.class)
public class PregnantKnowledgeActivityTest {

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
    }

    @Test
    public void theCategoriesBecomeTabsAndAnArticleOpensWithItsId() throws Exception {
        PregnantKnowledgeActivity activity = Robolectric.buildActivity(PregnantKnowledgeActivity.class).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.rgTopMenu);
        // The tabs are added at runtime from the server's categories, so the count goes from 0 to
        // the seeded 2.
        ToolsTestServer.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("Diet", ((TextView) tabs.getChildAt(0)).getText().toString());
        ViewPager pages = activity.findViewById(R.id.vpContent);
        // The page's list is read from the pager's first child view.
        View page = pages.getChildAt(0);
        RecyclerView list = page.findViewById(R.id.rvMessage);
        ToolsTestServer.waitFor(() -> list.getChildCount() > 0);
        TextView title = list.getChildAt(0).findViewById(R.id.tvTitle);
        // The title is matched by its ending because the row may put other text before it; the
        // failure message shows the real text.
        assertTrue(title.getText().toString(), title.getText().toString().endsWith("After-sale service"));

        // The click is taken by the row's root layout, not by the title view.
        list.getChildAt(0).findViewById(R.id.layoutRoot).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The article reaches the detail screen as a Parcelable Post under this key.
        Post post = detail.getParcelableExtra("intent_article_model");
        // ArticleDetailActivity requests the article by its articleId and shows its title.
        assertEquals("60", post.articleId);
        assertEquals("After-sale service", post.title);
    }
}
