/*
 * Declares four callbacks for an activity feed adapter: favourite by position, like and comment
 * info lists, and a share dialog by position.
 */
package com.quaverix.optionx.activity;

import com.quaverix.optionx.LocalVariable;

import java.util.ArrayList;

public interface ActivityFeedMICEAdapterInterface {
    void submitFav(int position);
    void showLikeInfo(ArrayList<LocalVariable.feedFavObj> likeInfoArray);
    void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> commentInfoArray,int position, int commentID);
    void showShareBottomDialog(int selectedItemPosition);
}
