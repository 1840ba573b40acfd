/*
 * Binds a list of live questions into cards and lets the attendee toggle a vote on each. Each bind
 * writes the question id and current vote state onto the vote icon as view tags. The icon's click
 * handler reads those tags back and starts HttpRequestService with a vote_question_request action.
 * It sends "revoked" when the question is already voted and "voted" otherwise. The list, selected
 * type, last clicked position and Context are static, so every instance shares them and the latest
 * constructor call or created holder replaces them.
 */
package com.quaverix.optionx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.service.HttpRequestService;
import com.quaverix.optionx.service.LocalUtil;

import java.util.List;

public class LiveQuestionAdapter extends RecyclerView.Adapter<LiveQuestionAdapter.QuestionViewHolder> {
    static List<LocalVariable.questionObj> mQuestionObj;
    private static Context mContext;
    /**
     * Holds the adapter position of the last vote click, set before the request is sent.
     */
    public static int pos;
    public static String selectedType;
    /**
     * The askAsAnonymous value that replaces the questioner's name with the anonymous label.
     */
    static final String isAnonymous = "yes";

    LiveQuestionAdapter(List<LocalVariable.questionObj> questionObj, String type) {
        mQuestionObj = questionObj;
        selectedType = type;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return mQuestionObj != null ? mQuestionObj.size() : 0;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_question_cv, viewGroup, false);

        QuestionViewHolder holder = new QuestionViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder viewHolder, int position) {
        viewHolder.questionTitle.setText(mQuestionObj.get(position).question);
        viewHolder.questionPostTime.setText(mQuestionObj.get(position).postTimestamp);
        viewHolder.voteCount.setText(mQuestionObj.get(position).numberOfVoter);
        // Tags carry per-row data to the click listener, which is created once per holder and so
        // cannot capture a fixed question when the view is recycled.
        viewHolder.voteIcon.setTag(R.id.TAG_QUESTION_ID, mQuestionObj.get(position).questionId);

        // Vote state arrives as text: only "true" shows the filled icon and tags "true"; any other
        // value shows the outline icon and tags "false".
        if (mQuestionObj.get(position).isVotedByAttendee.equals("true")) {
            viewHolder.voteIcon.setImageResource(R.drawable.thumb_up_filled);
            viewHolder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "true");
        } else {
            viewHolder.voteIcon.setImageResource(R.drawable.thumb_up);
            viewHolder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "false");
        }

        // The icon is tinted with the theme colour only when that string is not the literal
        // "null".
        if(!EventDetailActivity.themeColor.equals("null"))
            viewHolder.voteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));

        if(mQuestionObj.get(position).askAsAnonymous.equals(isAnonymous)) {
            // mContext is set when a holder is created, so it is available by the time any bind
            // runs.
            viewHolder.questionerName.setText(mContext.getString(R.string.live_question_anonymous));
        }else {
            // The displayed name is assembled by LocalUtil.getFullName from salutation, first,
            // middle and last name.
            viewHolder.questionerName.setText(LocalUtil.getFullName(mQuestionObj.get(position).questionerSalutation,
                    mQuestionObj.get(position).questionerFirstName,
                    mQuestionObj.get(position).questionerMiddleName,
                    mQuestionObj.get(position).questionerLastName));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView questionTitle;
        final TextView questionPostTime;
        final TextView questionerName;
        final TextView voteCount;
        final ImageView voteIcon;
        final CardView cardView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            // Stores the item view's context in the shared static field used for the anonymous
            // label and for starting the service.
            mContext = itemView.getContext();
            questionTitle = itemView.findViewById(R.id.question_title_tv);
            questionPostTime = itemView.findViewById(R.id.question_post_time_tv);
            questionerName = itemView.findViewById(R.id.questioner_name_tv);
            voteCount = itemView.findViewById(R.id.vote_count_text_tv);
            cardView = itemView.findViewById(R.id.question_cv);
            voteIcon = itemView.findViewById(R.id.vote_icon);
            voteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = getAdapterPosition();
                    // The tag written on bind decides the status. For example, a row bound with
                    // isVotedByAttendee "true" carries tag "true", so a click sends "revoked";
                    // otherwise it sends "voted".
                    if (voteIcon.getTag(R.id.TAG_QUESTION_RESULT).toString().equals("true")) {
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(), LiveQuestionFragment.selectedEventAttendeeId, "revoked", selectedType);
                    } else {
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(), LiveQuestionFragment.selectedEventAttendeeId, "voted", selectedType);
                    }
                }
            });
        }

    }

    private static void submitQuestion(String questionId, String eventAttendeeId, String statusType, String searchType) {
        // With a null search type no request is sent, and the click has no effect beyond recording
        // pos.
        if(searchType != null) {
            Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
            mServiceIntent.setAction("com.quaverix.optionx.vote_question_request");
            mServiceIntent.putExtra("question_id", questionId);
            mServiceIntent.putExtra("attendee_id", eventAttendeeId);
            mServiceIntent.putExtra("status", statusType);
            mServiceIntent.putExtra("type", searchType);
            // The vote goes to HttpRequestService as an intent. The icon is not changed here, so
            // the shown state only changes when the row is bound again.
            mContext.startService(mServiceIntent);
        }
    }
}
