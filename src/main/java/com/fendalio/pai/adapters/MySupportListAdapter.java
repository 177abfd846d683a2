/*
 * Binds a JSONArray of supported albums to list rows and keeps each row's like state in step with
 * a remote support endpoint through Volley. The whole array is written to the support cache when
 * the adapter is built and again after each addJSONArray. Each bind fills cover, avatar, caption,
 * price, count, tags and author line from the JSON. It then sends a GET for the album's support
 * status, which sets the holder's icon and isSupport when it returns. Tapping the like area
 * changes icon and count at once and sends a PUT or a DELETE, both to the same URL.
 */
package com.fendalio.pai.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.MySingleton;
import com.fendalio.pai.R;
import com.fendalio.pai.components.NetworkCircleImageview;
import com.fendalio.pai.ui.AuthorActivity;
import com.fendalio.pai.utils.CacheUtils;
import com.fendalio.pai.utils.StringUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;
import com.fendalio.pai.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySupportListAdapter extends BaseAdapter{
    private JSONArray mJsonArray;
    private Context mContext;
    private int mLastItem=-1;
    /**
     * isLiked is never read.
     */
    private Boolean isLiked=false;
    /**
     * context must be an Activity, since getView and the author click cast it. The array is held
     * by reference, so addJSONArray appends to the caller's own array object.
     */
    public MySupportListAdapter(Context context, JSONArray jsonArray){
        mContext=context;
        mJsonArray=jsonArray;
        //添加应用缓存
        CacheUtils.saveSupportCache(mJsonArray.toString());
    }

    @Override
    public int getCount() {
        return mJsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the JSON object at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(mLastItem<i){
            mLastItem=i;
        }

        ViewHolder viewHolder=null;
        if(view==null){
            LayoutInflater inflater=((Activity)mContext).getLayoutInflater();
            view= inflater.inflate(R.layout.item_mysupport_list,viewGroup,false);

            viewHolder=new ViewHolder();
            viewHolder.ivCover=(NetworkImageView)view.findViewById(R.id.iv_cover);
            viewHolder.tvPrice=(TextView)view.findViewById(R.id.iv_price);
            viewHolder.tvLikeNum=(TextView)view.findViewById(R.id.iv_like_num);
            viewHolder.ivLikeIcon=(ImageView)view.findViewById(R.id.like_icon);
            viewHolder.ivAvatar=(NetworkCircleImageview)view.findViewById(R.id.iv_head);
            viewHolder.tvCameristBaseInfo=(TextView)view.findViewById(R.id.iv_userinfo);
            viewHolder.tvTitle=(TextView)view.findViewById(R.id.iv_title);
            viewHolder.llyTagLayout = (LinearLayout)view.findViewById(R.id.tag_layout);
            viewHolder.llyLikeLayout=(LinearLayout)view.findViewById(R.id.like_layout);
            viewHolder.rlyUser=(RelativeLayout)view.findViewById(R.id.iv_userlayout);

            // The cover is sized once per inflated row to the width from FendaLioApplication at a
            // 3:2 ratio; e.g. width 1080 gives height 1080 * 2 / 3 = 720.
            int width = FendaLioApplication.getWidth();
            int height = width *2/3;
            viewHolder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(width,height));

            view.setTag(viewHolder);
        }else{
            viewHolder =(ViewHolder)view.getTag();
        }
        // Any exception ends binding silently at that step. Fields set before it stay, and on a
        // recycled row the rest keep the previous album's values.
        try {
            final String AlbumId = mJsonArray.getJSONObject(i).getString("album_id");
            String coverUrl = mJsonArray.getJSONObject(i).getString("cover_url");
            String AvatarUrl = mJsonArray.getJSONObject(i).getJSONObject("author").getString("avatar_url");
            String userAlias = mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_alias");
            String residence = mJsonArray.getJSONObject(i).getJSONObject("author").getString("residence");
            int SupportNum = mJsonArray.getJSONObject(i).getInt("supported_count");
            final JSONArray tab = mJsonArray.getJSONObject(i).getJSONArray("tags");
            viewHolder.ivAvatar.setImageUrl(AvatarUrl, MySingleton.getInstance(mContext).getImageLoader());
            viewHolder.ivCover.setImageUrl(coverUrl, MySingleton.getInstance(mContext).getImageLoader());
            viewHolder.ivCover.setDefaultImageResId(R.mipmap.loading);

            viewHolder.tvTitle.setText(mJsonArray.getJSONObject(i).getString("caption"));
            viewHolder.tvPrice.setText(StringUtils.moneyToString(mJsonArray.getJSONObject(i).getString("price")));
            // Written as plain digits because the click handler parses this text back with
            // Integer.parseInt.
            viewHolder.tvLikeNum.setText(SupportNum + "");

            // Alias and residence share one line, separated by four spaces.
            viewHolder.tvCameristBaseInfo.setText(userAlias + "    " + residence);
            // removeAllViews stops a recycled row from piling up the previous album's tags.
            viewHolder.llyTagLayout.removeAllViews();
            for(int tab_num=0;tab_num<tab.length();tab_num++) {
                TextView textView = new TextView(mContext);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 25, 0);
                textView.setTextColor(Color.rgb(192, 192, 192));
                textView.setLayoutParams(lp);
                textView.setText("#" + tab.get(tab_num));
                viewHolder.llyTagLayout.addView(textView);
            }
            // Asynchronous. The icon and isSupport are set only when the GET response arrives, and
            // only if the holder still shows this album.
            viewHolder.albumId=AlbumId;
            getIsSupport(AlbumId,viewHolder);
            // Each bind installs a new listener that replaces the one from the holder's earlier
            // binding and captures this binding's album id.
            final ViewHolder holder=viewHolder;
            viewHolder.llyLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserUtils.isLogin()){
                        // isSupport true means the next tap supports: liked icon, count + 1, PUT,
                        // then the flag turns false. The else branch does the reverse with DELETE.
                        // E.g. count 5 with isSupport true: tap gives 6 and a PUT, a second tap
                        // gives 5 and a DELETE. Until the GET reply arrives, the flag keeps its
                        // value from the holder's earlier binding, or false on a new holder, so an
                        // early tap takes the DELETE branch.
                        if(holder.isSupport){
                            holder.ivLikeIcon.setImageResource(R.drawable.liked);
                            int n=Integer.parseInt(holder.tvLikeNum.getText().toString());
                            holder.tvLikeNum.setText((n+1)+"");
                            doSupport(AlbumId);
                            holder.isSupport=false;
                        }else{
                            holder.ivLikeIcon.setImageResource(R.drawable.like);
                            int n=Integer.parseInt(holder.tvLikeNum.getText().toString());
                            holder.tvLikeNum.setText((n-1)+"");
                            unDoSupport(AlbumId);
                            holder.isSupport=true;
                        }
                    }else{
                        // The toast reads "not logged in"; no request is sent and the row stays as
                        // it was.
                        Toast.makeText(mContext,"木有登陆",Toast.LENGTH_SHORT).show();
                    }



                }
            });
            final String user_id = mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_id");
            final String user_alias = mJsonArray.getJSONObject(i).getJSONObject("author").getString("user_alias");
            viewHolder.rlyUser.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View view) {
                     Intent i =new Intent();
                     i.setClass(view.getContext(), AuthorActivity.class);
                     i.putExtra("user_id",user_id);
                     i.putExtra("user_alias",user_alias);
                     // Opens the author page through ViewUtils with user_id and user_alias extras;
                     // the view's context is cast to Activity.
                     ViewUtils.startActivity((Activity) view.getContext(), i);
                 }
            });



        }catch (Exception e){}

        return view;
    }

    /**
     * Appends each element of jsonArray in order, then saves the cache again. No
     * notifyDataSetChanged is called here, so the caller must call it for new rows to show. If
     * reading an element throws, elements already appended stay and the cache is not saved.
     */
    public void addJSONArray(JSONArray jsonArray){
        mLastItem=mJsonArray.length();//记录旧数据的长度
        //将新数据赋值给旧数据
        try{
            for(int i=0;i<jsonArray.length();i++) {
                mJsonArray.put(jsonArray.get(i));

            }
            //添加应用缓存
            CacheUtils.saveSupportCache(mJsonArray.toString());
        }catch(Exception ex){

        }
    }
    /**
     * supported_status == 1 shows the liked icon and sets isSupport to false. Any other value does
     * the reverse. Non-success replies, errors and replies for an album the holder no longer
     * shows leave the holder untouched.
     */
    private void getIsSupport(String Album_id,final ViewHolder viewHolder) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(Album_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                JSONObject data = null;
                try {

                    String status=obj.getString("status");
                    int statusCode = obj.getInt("code");
                    if(status.equals("success")){
                        // Example: a row bound to album A is recycled for album B before A's reply
                        // comes back. viewHolder.albumId is now B, so A's reply is dropped and
                        // cannot overwrite B's icon.
                        if(statusCode==0 && Album_id.equals(viewHolder.albumId)){
                            data=obj.getJSONObject("data");
                            int issupported=data.getInt("supported_status");

                            if(issupported==1){
                                viewHolder.isSupport=false;
                                viewHolder.ivLikeIcon.setImageResource(R.drawable.liked);
                            }else{
                                viewHolder.isSupport=true;
                                viewHolder.ivLikeIcon.setImageResource(R.drawable.like);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {


            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * PUT to the support URL. The row was updated before this call, and neither the reply nor an
     * error changes it.
     */
    private void doSupport(String Album_id) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(Album_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    String status=obj.getString("status");
                    int statusCode = obj.getInt("code");
                    if(status.equals("success")){


                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {


            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * DELETE to the same URL as doSupport; as there, the reply and errors leave the row as the tap
     * left it.
     */
    private void unDoSupport(String Album_id) {
        RequestQueue requestQueue = FendaLioApplication.getRequestQueue();
        String url = UrlUtils.getSupportUrl(Album_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    String status=obj.getString("status");
                    int statusCode = obj.getInt("code");
                    if(status.equals("success")){

                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {


            }
        });
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Cached child views of one row, plus per-binding state for the asynchronous support check.
     */
    public static class ViewHolder{
        public NetworkImageView ivCover;
        public TextView tvPrice;
        public TextView tvLikeNum;
        public ImageView ivLikeIcon;
        public NetworkCircleImageview ivAvatar;
        public TextView tvCameristBaseInfo;
        public TextView tvTitle;
        public LinearLayout llyTagLayout;
        public RelativeLayout rlyUser;
        public LinearLayout llyLikeLayout;
        /**
         * The album this holder shows now; set on every bind before the GET and compared in its
         * reply.
         */
        public String albumId;
        /**
         * True when the album is shown as not supported, so the next tap will support it; false
         * when the liked icon is shown.
         */
        public boolean isSupport=false;
    }

}
