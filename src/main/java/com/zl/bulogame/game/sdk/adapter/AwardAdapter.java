/*
 * Backs a list of the user's prizes: setPrizeList copies prize records into the adapter, and
 * getView binds each one to a recycled row whose status button is styled by a numeric prize
 * status. A row's rule button opens a dialog that fetches rule and reward text over HTTP. A
 * status-2 button opens a phone-number dialog, and a valid number there calls applyforAward. Both
 * requests use the shared client with the user's cookie store. The status button's clickability is
 * shared state across the phone dialog, its close paths and the award request's callbacks: the
 * click disables it, and closing or failing re-enables it.
 */
package com.zl.bulogame.game.sdk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.bulogame.game.sdk.R;
import com.zl.bulogame.game.sdk.constant.Define;
import com.zl.bulogame.game.sdk.po.PrizeInfo;
import com.zl.bulogame.game.sdk.util.CrashHandler;
import com.zl.bulogame.game.sdk.util.JsonHttpResponseHandler;
import com.zl.bulogame.game.sdk.util.MResource;
import com.zl.bulogame.game.sdk.util.Tools;
import com.zl.bulogame.game.sdk.util.UserManager;
import com.zl.bulogame.game.sdk.view.Loading;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description: 我的奖品列表Adapter
 */
public class AwardAdapter extends BaseAdapter {
    
    /**
     * Log tag passed to every CrashHandler.d call in this class.
     */
    private static final String TAG = "AwardAdapter";

    private Context mContext;
    /**
     * One client serves both the award request and the rule request; each call sets its cookie
     * store from UserManager just before sending, so the current login cookie goes with it.
     */
    private AsyncHttpClient mHttpClient;
    /**
     * Channel number given at construction; it is sent as marketid in both the rule URL and the
     * award URL.
     */
    private String channelNum;

    /**
     * The adapter's own list: setPrizeList replaces its contents rather than the reference, so
     * later changes to the caller's list do not reach the rows.
     */
    private List<PrizeInfo> prizeList;
    public AwardAdapter(Context context, String channelNum) {
        this.mContext = context;
        this.channelNum = channelNum;
        prizeList = new ArrayList<PrizeInfo>();
        mHttpClient = new AsyncHttpClient();
    }
    @Override
    public int getCount() {
        return prizeList.size();
    }

    /**
     * Returns null for every position; getView reads rows from prizeList by index instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolder viewHolder;
        // A row is inflated and its seven views cached in a ViewHolder only when no recycled view
        // is given; a recycled view already carries its holder as its tag.
        if(convertView == null)
        {
            // Layout and view ids are looked up by name at runtime through MResource.getIdByName.
            convertView = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "comp_award_dialog_ld_item"), null);
            viewHolder = new ViewHolder();

            viewHolder.tv_time = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_comp_award_time"));
            viewHolder.tv_name = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_comp_award_name"));
            viewHolder.btn_status = (Button) convertView.findViewById(MResource.getIdByName(mContext, "id", "btn_comp_award_status"));
            viewHolder.tv_ranking = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_comp_award_ranking"));
            viewHolder.tv_sum = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_comp_award_sum"));
            viewHolder.tv_score = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_comp_award_score"));
            viewHolder.btn_rule = (Button) convertView.findViewById(MResource.getIdByName(mContext, "id", "btn_comp_award_rule"));
            convertView.setTag(viewHolder);
        }
        else
        {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.tv_time.setText(prizeList.get(position).getDurationTime());
        viewHolder.tv_name.setText(prizeList.get(position).getCompitionName());
        // This text stays only for a status outside 0 to 4; the switch below overwrites it for
        // every known status.
        viewHolder.btn_status.setText("领奖状态:" + prizeList.get(position).getPrizeStatus());
        // The prize id is stored as the button's tag; applyforAward's callbacks compare it with
        // their own prize to tell whether the row has since been reused for another prize.
        viewHolder.btn_status.setTag((prizeList.get(position).getId()));
        // Concatenating with "" makes these values Strings, so setText shows them as text rather
        // than taking an int as a resource id.
        viewHolder.tv_ranking.setText(prizeList.get(position).getRanking() + "");
        viewHolder.tv_sum.setText(prizeList.get(position).getJoinNumber() + "");
        viewHolder.tv_score.setText(prizeList.get(position).getScore() + "");
        // A new listener is set on each bind; the captured position means the click reads whatever
        // prize sits at that index when tapped.
        viewHolder.btn_rule.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRuleDialog(mContext, channelNum, prizeList.get(position).getId());
            }
        });

        CrashHandler.d(TAG, "prizeList.get(position).getPrizeStatus():" + position+ ":" + prizeList.get(position).getPrizeStatus());
        //奖品状态：0:未参赛，1：未获奖，2：奖品可用，3：已申请，4：已发放
        switch (prizeList.get(position).getPrizeStatus()) {
            case 0:
                viewHolder.btn_status.setClickable(false);
                viewHolder.btn_status.setText("未参加");
                viewHolder.btn_status.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "btn_prize_gray"));
                viewHolder.btn_status.setTextColor(Color.WHITE);
                break;
            case 1:
                viewHolder.btn_status.setClickable(false);
                viewHolder.btn_status.setText("未获奖");
                viewHolder.btn_status.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "btn_prize_gray"));
                viewHolder.btn_status.setTextColor(Color.WHITE);
                break;
            case 2:
            	viewHolder.btn_status.setClickable(true);
            	viewHolder.btn_status.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "btn_common_yellow_selector"));
                viewHolder.btn_status.setText("领奖");
                viewHolder.btn_status.setTextColor(Color.BLACK);
                break;
            case 3:
                viewHolder.btn_status.setClickable(false);
                viewHolder.btn_status.setText("已申请");
                viewHolder.btn_status.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "btn_prize_gray"));
                viewHolder.btn_status.setTextColor(Color.WHITE);
                break;
            case 4:
                viewHolder.btn_status.setClickable(false);
                viewHolder.btn_status.setText("已发放 ");
                viewHolder.btn_status.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "btn_prize_gray"));
                viewHolder.btn_status.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }

        // The status is read again at tap time, so a prize that a successful application moved to
        // 3 ignores later taps.
        viewHolder.btn_status.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (prizeList.get(position).getPrizeStatus()) {
                    case 2:
                        showPhoneNumDialog(prizeList.get(position), viewHolder.btn_status, channelNum, "100000");

                        // Disabled at once so a second tap cannot open another dialog. btnClose, the
                        // back key or a failed request enables it again; a successful request leaves
                        // it off.
                        viewHolder.btn_status.setClickable(false);
                        viewHolder.btn_status.setTextColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
            }
        });
        
        
        return convertView;
    }

    /**
     * Replaces the row data without calling notifyDataSetChanged, so the caller must do that for
     * the list to redraw.
     */
    public void setPrizeList(List<PrizeInfo> prizeList) {
    	this.prizeList.clear();
    	this.prizeList.addAll(prizeList);
    }
    
    /**
     * 输入手机号码对话框
     * @param info
     * @param btn_status
     * @param channelNum
     * @param aid
     */
    public void showPhoneNumDialog(final PrizeInfo info, final TextView btn_status, final String channelNum, String aid) {
        
        final Dialog dialog = new Dialog(mContext, MResource.getIdByName(mContext, "style", "theme_dialog"));
        View dialogView = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "comp_award_dialog_phone_v2"), null);
        final EditText etPhoneNum = (EditText) dialogView.findViewById(MResource.getIdByName(mContext, "id", "et_phone_num"));
        // Input is capped at 11 characters.
        etPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        Button button = (Button) dialogView.findViewById(MResource.getIdByName(mContext, "id", "btn_submit"));
        ImageView btnClose = (ImageView) dialogView.findViewById(MResource.getIdByName(mContext, "id", "btn_close"));

        dialog.setContentView(dialogView);
        // Outside touches cannot close the dialog, so it closes only through submit, btnClose or
        // the back key. Each of these paths deals with the status button's state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String num = etPhoneNum.getText().toString();

                // Blank input only shows a toast and keeps the dialog open. Text failing
                // Tools.isMobileNO is cleared for retyping. A valid number starts the request and
                // closes the dialog, and the status button stays disabled until the request
                // finishes.
                if (num != null && !"".equals(num.trim())) {
                    if (Tools.isMobileNO(num)) {
                        applyforAward(info, btn_status, channelNum, num);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                        etPhoneNum.setText("");
                    }
                } else {
                    Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Restores the clickable, black-text state that the status button's click listener
               // removed.
               btn_status.setClickable(true);
               btn_status.setTextColor(Color.BLACK);
               dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
               // The back key closes the dialog as btnClose does, so it undoes the disabling too.
               btn_status.setClickable(true);
               btn_status.setTextColor(Color.BLACK);
            }
        });
    }

    /**
     * 申请领奖
     * @param info 奖品信息
     * @param btn_status
     * @param channel
     * @param num 手机号
     */
    public void applyforAward(final PrizeInfo info, final TextView btn_status, String channel, String num) {

        String url = Define.URL_APPLY_FOR_AWARD;
        // Example: prize id 7, channel c1 and phone p give the base URL followed by
        // ?id=7&marketid=c1&phone=p.
        url += "?id=" + info.getId() + "&marketid=" + channel + "&phone=" + num;
        CrashHandler.d(TAG, "url = " + url);

        mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
        mHttpClient.get(url, new JsonHttpResponseHandler() {

            // Each request gets its own handler, so these fields are per request. mReqStatus
            // starts at -1, so a transport failure, or a parse error before ret is read, falls to
            // onFinish's failure branch. Only a ret of 0 counts as success.
            private int mReqStatus = -1;
            private String mReqMsg;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                CrashHandler.d(TAG, response.toString());
                try {
                    // msg is read before ret, so a response that lacks msg leaves mReqStatus at -1
                    // even when ret is 0.
                    mReqMsg = response.getString("msg");
                    mReqStatus = response.getInt("ret");
                    CrashHandler.d(TAG, "onSuccess请求领奖:" + mReqMsg);
                    CrashHandler.d(TAG, "onSuccess请求领奖:" + mReqStatus);
                } catch (Exception e) {
                    // Parse errors go on to onFailure together with whatever message was read,
                    // which may still be null.
                    onFailure(e, mReqMsg);
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {

                if (errorResponse == null) {
                    CrashHandler.d(TAG, "errororesponse is null");
                } else {
                    CrashHandler.d(TAG, errorResponse.toString());
                }
            }

            @Override
            public void onFinish() {
                switch (mReqStatus) {
                    case 0:
                        // The record is updated even when the row no longer shows it, so the next
                        // getView for this prize draws it as applied.
                        info.setPrizeStatus(3);
                        // The row view may have been recycled for another prize while the request
                        // was in flight. The tag set in getView holds the id of the prize the
                        // button shows now, so the button changes only if it still matches this
                        // prize.
                        if ((Integer)btn_status.getTag() == info.getId()) {
                            btn_status.setClickable(false);
                            btn_status.setTextColor(Color.WHITE);
                            btn_status.setText("已申请");
                            btn_status.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "btn_prize_gray"));
                        }
                        Toast.makeText(mContext, "领奖成功", Toast.LENGTH_SHORT).show();
                        CrashHandler.d(TAG, "onfinish请求领奖:" + mReqMsg);
                        CrashHandler.d(TAG, "onfinish请求领奖:" + mReqStatus);
                        break;
                    default:
                        CrashHandler.d(TAG, "mReqStatus = " + mReqStatus);
                        CrashHandler.d(TAG, "mReqMsg = " + mReqMsg);
                        Toast.makeText(mContext, "领奖失败，请重试", Toast.LENGTH_SHORT).show();
                        // Re-enables the button only if it still shows this prize, so the user can
                        // retry.
                        if ((Integer)btn_status.getTag() == info.getId()) {
                            btn_status.setClickable(true);
                            btn_status.setTextColor(Color.BLACK);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 比赛规则对话框
     * @param marketid 渠道号
     * @param id 奖品id
     */
    public void showRuleDialog(Context context, String marketid, int id) {
        
        // With a null context, or with no network connection (which shows a toast), the method
        // returns before any dialog is built.
        if (null == context) {
            return;
        }

        if (!Tools.hasInternetConnection(context)) {
            Toast.makeText(context, R.string.none_network_hint, Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog opens before the request starts, and the Loading view stays visible until
        // onFinish decides the result.
        final Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "theme_dialog"));
        View dialogView = View.inflate(context, MResource.getIdByName(context, "layout", "competition_rule_dialog_v2"), null);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final Loading loading = (Loading) dialogView.findViewById(MResource.getIdByName(context, "id", "layout_loading"));
        loading.setVisibility(View.VISIBLE);
        loading.setHintContent("...加载中");
        ImageView btnClose = (ImageView) dialogView.findViewById(MResource.getIdByName(context, "id", "btn_close"));
        TextView tvTitle = (TextView) dialogView.findViewById(MResource.getIdByName(context, "id", "tv_title"));
        final TextView tv_content = (TextView) dialogView.findViewById(MResource.getIdByName(context, "id", "tv_content"));
        
        String url = Define.URL_GET_COMPETITION_RULE;
        // Example: marketid c1 and id 7 give the base URL followed by ?marketid=c1&id=7; the
        // parameter order differs from the award URL.
        url += "?marketid=" + marketid + "&id=" + id;
        CrashHandler.d(TAG, "url = " + url);

        mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
        mHttpClient.get(url, new JsonHttpResponseHandler() {

            // As in applyforAward, -1 marks "no successful ret". The content strings default to
            // empty, so any field not read shows as blank text.
            private int mReqStatus = -1;
            private String mReqMsg;
            String content_rule = "";
            String content_award = "";

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                CrashHandler.d(TAG, response.toString());
                try {
                    mReqMsg = response.getString("msg");
                    mReqStatus = response.getInt("ret");
                    CrashHandler.d(TAG, "onSuccess获取规则:" + mReqMsg);
                    CrashHandler.d(TAG, "onSuccess获取规则:" + mReqStatus);
                    // ret is read before result. If result or one of its fields is missing after
                    // ret 0 was read, onFinish still takes the success branch. The texts not yet
                    // read then show empty.
                    JSONObject obj = response.getJSONObject("result");
                    content_rule = obj.getString("ruleintro");
                    content_award = obj.getString("prizeintro");
                } catch (Exception e) {
                    onFailure(e, mReqMsg);
                }

            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {

                if (errorResponse == null) {
                    CrashHandler.d(TAG, "errororesponse is null");
                } else {
                    CrashHandler.d(TAG, errorResponse.toString());
                }
            }

            @Override
            public void onFinish() {
                // On success the loading view is hidden and the rule text and the reward text
                // appear under their headings. Any other status keeps the loading view and changes
                // its hint to a failure message.
                switch (mReqStatus) {
                    case 0:
                        loading.dismiss();
                        CrashHandler.d(TAG, "onfinish获取规则:" + mReqMsg);
                        CrashHandler.d(TAG, "onfinish获取规则:" + mReqStatus);
                        
                        tv_content.setText("比赛规则：\n" +content_rule + "\n\n比赛奖励：\n" + content_award);
                        break;
                    default:
                        CrashHandler.d(TAG, "mReqStatus = " + mReqStatus);
                        CrashHandler.d(TAG, "mReqMsg = " + mReqMsg);
                        loading.setHintContent("加载失败");
                        break;
                }
            }
        });

        // Outside touches are disabled, so this button and the back key are the ways to close the
        // rule dialog.
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        
    }

    /**
     * Holds a row's views after the first inflation, so rebinding skips findViewById; it is kept
     * as the row view's tag.
     */
    class ViewHolder
    {
    	TextView tv_time;
    	TextView tv_name;
    	Button btn_status;
    	TextView tv_ranking;
    	TextView tv_sum;
    	TextView tv_score;
    	Button btn_rule;
    }
}
