/*
 * Opens the article list for one category against UiTestServer, waits for its single row, clicks
 * it and checks the intent the list starts. An education article must come back with its id and
 * category intact. A health article's intent is passed to ArticleDetailActivity, and its title and
 * description are read from that screen.
 */
package com.calrolio.zhitaixin.user.ui.guard;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Post;
import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The article lists and an article's page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

    private static ArticleListActivity list(Post.Category category) throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
                new Intent().putExtra(ArticleListActivity.EXTRA_ARTICLE_CATEGORY, category)).setup().get();
        RecyclerView rows = list.findViewById(R.id.article_list);
        // The row must be laid out as well as counted, because firstRow reads the view holder at
        // position 0 directly and would get null if only the adapter held the item.
        UiTestServer.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static View firstRow(ArticleListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.article_list)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void anEducationArticleKeepsItsCategory() throws Exception {
        ArticleListActivity list = list(Post.Category.EDUCATION);
        assertEquals("Counting kicks", ((TextView) firstRow(list).findViewById(R.id.tv_title)).getText().toString());
        firstRow(list).performClick();
        // getNextStartedActivity returns and removes the intent the row click started. The article
        // travels in that intent as a Parcelable under intent_article_model.
        Post article = shadowOf(list).getNextStartedActivity().getParcelableExtra("intent_article_model");
        assertEquals("63", article.articleId);
        assertEquals(Post.Category.EDUCATION, article.category);
    }

    @Test
    public void aHealthArticleOpensItsPage() throws Exception {
        ArticleListActivity list = list(Post.Category.HEALTH);
        firstRow(list).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
        assertEquals("Eating well in the second trimester", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Iron, calcium and fibre", ((TextView) page.findViewById(R.id.tvDesc)).getText().toString());
    }
}
