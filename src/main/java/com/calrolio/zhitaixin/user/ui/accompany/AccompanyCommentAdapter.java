package com.calrolio.zhitaixin.user.ui.accompany;

import android.content.Context;

import com.calrolio.zhitaixin.user.ui.inquiry.CommentAdapter;

/**
 * Comments on an accompany goods item; the rows are the same CommentModel rows as a doctor's.
 */
public class AccompanyCommentAdapter extends CommentAdapter {

    public AccompanyCommentAdapter(Context context) {
        super(context);
    }
}
