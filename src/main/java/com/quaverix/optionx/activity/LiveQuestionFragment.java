/*
 * Fetches the live questions of one agenda or session through HttpRequestService and lists them.
 * onCreate resolves the target id, the type and the attendee, and registers one receiver for both
 * the question-list replies and the vote replies. onCreateView builds the list and sends the first
 * request. The receiver redraws the list from a list reply, or asks for the list again after a
 * vote reply. The receiver lives from onCreate to onDestroy, so a list reply that arrives before
 * the view exists is skipped by the null check on recyclerView.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.service.HttpRequestService;
import com.quaverix.optionx.service.LocalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Live Q&A of an agenda or session: asks the server for the questions, lists them with
 * LiveQuestionAdapter, and asks again after each vote reply.
 */
public class LiveQuestionFragment extends Fragment {

    /**
     * The attendee the adapter's votes are sent for.
     */
    public static String selectedEventAttendeeId;
    Context mContext;
    String selectedType;
    String selectedId;
    RecyclerView recyclerView;
    ResponseReceiver mResponseReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle arg = getArguments();
        // The agenda or session id comes under "selectedSessionId"; "type" says which it is.
        selectedId = arg.getString("com.quaverix.optionx.selectedSessionId");
        selectedType = arg.getString("type");
        selectedEventAttendeeId = arg.getString("com.quaverix.optionx.selectedAttendeeId");
        // With no attendee id in the arguments, the id saved in shared preferences is used; the
        // pref file and the key share one string resource. The field stays null when nothing was
        // saved.
        if (selectedEventAttendeeId == null) {
            selectedEventAttendeeId = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                    Context.MODE_PRIVATE).getString(getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), null);
        }
        mResponseReceiver = new ResponseReceiver();
        // One receiver is registered twice, once per action; the single unregisterReceiver call in
        // onDestroy removes it from both filters.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                new IntentFilter("com.quaverix.optionx.GET_LIVE_QUESTION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                new IntentFilter("com.quaverix.optionx.VOTE_QUESTION"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_question_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.live_question_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        requestQuestions();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void requestQuestions() {
        // Without a network no request is sent and only a toast is shown, so the list keeps its
        // previous content.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("com.quaverix.optionx.get_live_questions");
            intent.putExtra("type", selectedType);
            intent.putExtra("id", selectedId);
            intent.putExtra("attendee_id", selectedEventAttendeeId);
            mContext.startService(intent);
        } else {
            Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the questions of a GET_LIVE_QUESTION reply.
     */
    private void showQuestions(String reply) throws JSONException {
        // Expects a JSON object whose "data" array holds one object per question. A missing field
        // throws JSONException, which the receiver turns into a time-out toast.
        JSONArray data = new JSONObject(reply).getJSONArray("data");
        ArrayList<LocalVariable.questionObj> questions = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject q = data.getJSONObject(i);
            questions.add(new LocalVariable.questionObj(q.getString("id"), q.getString("question"), q.getString("ask_as_anonymous"),
                    q.getString("is_voted"), q.getString("number_of_voter"), q.getString("post_timestamp"),
                    q.getString("salutation"), q.getString("first_name"), q.getString("middle_name"),
                    q.getString("last_name")));
        }
        // A fresh adapter replaces the old one on every list reply instead of updating it in
        // place.
        recyclerView.setAdapter(new LiveQuestionAdapter(questions, selectedType));
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both reply kinds carry their body under the same extra key.
            String reply = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
            // A null body is treated the same as the service's no-network marker.
            if (reply == null || reply.equals("no_network_available")) {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("com.quaverix.optionx.VOTE_QUESTION")) {
                // The vote changed the count and the voter's state on the server.
                requestQuestions();
            } else if (recyclerView != null) {
                try {
                    showQuestions(reply);
                } catch (JSONException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
