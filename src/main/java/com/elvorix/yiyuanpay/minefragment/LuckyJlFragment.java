/*
 * Shows the signed-in user's winning records, fetched five per page with a signed request, in a
 * list backed by WinningAdapter, and opens a web page for the record that is tapped. onCreateView
 * sets up the views, builds three handlers and submits the first page through TestNetwork_join.
 * The handler_top handler reloads from page 1 and handler_more fetches the next page, both through
 * TestNetwork_join_more. Each stores the pull view from msg.obj so that handler_finish can stop
 * its animations once the reply has been parsed. Each record is appended to data_winning and to
 * five parallel string lists in one loop, and every reset clears all six together.
 */
package com.elvorix.yiyuanpay.minefragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.adapter.WinningAdapter;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.entiites.NoJieXiaoEnties;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.net.IsNetNoS;
import com.elvorix.yiyuanpay.utils.SignatureTools;
import com.elvorix.yiyuanpay.view.ListViewForScrollView;
import com.elvorix.yiyuanpay.view.PullToRefreshNoTopView;
import com.elvorix.yiyuanpay.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 惊喜连连的fragment
 * 
 *
 */
public class LuckyJlFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{

	private View v;
	private WinningAdapter wa;
	/**
	 * Rows handed to the adapter; index i here and index i in each data_* list below describe the
	 * same record.
	 */
	private ArrayList<NoJieXiaoEnties> data_winning = new ArrayList<NoJieXiaoEnties>();
	private ListViewForScrollView Winning;
	private LinearLayout lucky_ll;
	private String[] winners = new String[] 
	{
		"Sam","Sam","Sam"
	};
	//请求更多的次数
	private int page = 1;
	/**
	 * Filled in the same loop as data_winning, so a tapped list position can index any of these
	 * lists directly; clearing or appending one without the others would misalign them.
	 */
	private ArrayList<String> data_id = new ArrayList<String>();
	private ArrayList<String> data_aid = new ArrayList<String>();
	private ArrayList<String> data_issue = new ArrayList<String>();
	private ArrayList<String> data_name = new ArrayList<String>();
	private ArrayList<String> data_price = new ArrayList<String>();
	/**
	 * Request used for the first load and for show(), whose reply may create the adapter and
	 * toggle the empty-state views.
	 */
	private TestNetwork_join mine;
	private LinearLayout go_buy;
	//馆馆购物按钮
	private Button go_buy_bt;
	//加载更多
	private TestNetwork_join_more tt;
	/**
	 * Expects msg.obj to be the PullToRefreshNoTopView that asked for more rows.
	 */
	public Handler handler_more;
	public Handler handler_top;
	//完成刷新
	private Handler handler_finish;
	//更多的view
	private View moreView;
	//释放可以更多的View
	private PullToRefreshNoTopView view;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		v = inflater.inflate(R.layout.activity_mineluckyjlfragment, null);

		// Must run before any request is submitted, because the result parsers write to Winning,
		// lucky_ll and go_buy.
		init();
		// Created before the handlers so they can submit it.
		tt=new TestNetwork_join_more();
		
		
		handler_more=new Handler()
		{

			

			@Override
			public void handleMessage(Message msg) 
			{
				// Incremented before submitting because getSubmitData reads page when it builds
				// the request; going from page 1 to 2 with limit 5 asks for records 6 to 10.
				page ++;
				// Kept in a field so handler_finish can end this view's refresh once the reply is
				// parsed.
				view=(PullToRefreshNoTopView) msg.obj;

				// getActivity() returns null while the fragment is detached, and the request needs
				// an activity for its preferences.
				if(getActivity()!=null)
				{
					IsNetNoS.submit(getActivity(), tt);
				}
			}
			
		};
		
		handler_top=new Handler()
		{

			@Override
			public void handleMessage(Message msg) 
			{
				// Resets paging and clears all six lists so the reply replaces the shown records
				// instead of being appended after them.
				page=1;
				data_winning.clear();
				data_aid.clear();
				data_issue.clear();
				data_id.clear();
				data_name.clear();
				data_price.clear();
			
				view=(PullToRefreshNoTopView) msg.obj;

				if(getActivity()!=null)
				{
					IsNetNoS.submit(getActivity(), tt);
				}
				
				
				super.handleMessage(msg);
			}
			
		};
		
		// Receives the empty message that TestNetwork_join_more sends after parsing; both
		// completions are called because one handler ends either a header or a footer pull.
		handler_finish= new Handler()
		{

			

			@Override
			public void handleMessage(Message msg) 
			{
				// Still null if no pull message has arrived yet, for example after only the first
				// load.
				if(view!=null)
				{
					view.onFooterRefreshComplete();
					view.onHeaderRefreshComplete();
				}
				super.handleMessage(msg);
			}
			
		};
		
		mine = new TestNetwork_join();
		// The first page is requested with IsNet, while later reloads use IsNetNoS.
		IsNet.submit(getActivity(), mine);
		return v;
	}
	private void init() 
	{
		lucky_ll = (LinearLayout) v.findViewById(R.id.lucky_ll);
		Winning = (ListViewForScrollView) v.findViewById(R.id.Winning);
		// The listener reads the parallel lists by the clicked position.
		Winning.setOnItemClickListener(new MyItemclick());
		
		go_buy=(LinearLayout) v.findViewById(R.id.go_buy_lk);
		go_buy_bt=(Button) v.findViewById(R.id.go_buy_bt);
		go_buy_bt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(getActivity(),MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
				// MainActivity, and the host activity is also finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
		});
		
	}
	
	/**
	 * Reloads from page 1 with mine; once wa exists, the reply only notifies the adapter of the
	 * refilled list.
	 */
	public void show()
	{
		page=1;
		data_winning.clear();
		data_aid.clear();
		data_issue.clear();
		data_id.clear();
		data_name.clear();
		data_price.clear();
		
		IsNetNoS.submit(getActivity(), mine);
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	private PullToRefreshView mPullToRefreshView;
	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Ends the header refresh on mPullToRefreshView after a 100 ms delay, first with a
		// last-refresh label and then without one.
		mPullToRefreshView.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				mPullToRefreshView.onHeaderRefreshComplete("最新刷新时间:刚刚");
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 100);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// Ends the footer refresh after 100 ms and shows a short toast.
		mPullToRefreshView.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(getActivity(), "加载了", Toast.LENGTH_SHORT).show();
			}

		}, 100);
	}

	/**
	 * Passes the record's aid, issue, id, name and price to WebViewActivity, along with a fixed
	 * page address, title and share flag.
	 */
	class MyItemclick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra("aid", data_aid.get(position));
			intent.putExtra("issue", data_issue.get(position));
			intent.putExtra("id", data_id.get(position));
			intent.putExtra("title", "奖品领取");
			intent.putExtra("name", data_name.get(position));
			intent.putExtra("is_share", true);
			intent.putExtra("url", "http://www.shop.example/wap/app/receive_confirm");
			intent.putExtra("price", data_price.get(position));
			startActivity(intent);
		}
	}
	
	class TestNetwork_join implements INetwork
	{

		@Override
		public Map<String, Object> getSubmitData()
		{
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/member/lucky_record";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String,Object> params = new HashMap<String,Object>();
			SharedPreferences sp = getActivity().getSharedPreferences("uid_user", getActivity().MODE_APPEND);
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry_s = new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entry1 = new NetEntiites("page", page+"");
			NetEntiites entry2 = new NetEntiites("limit", "5");
			
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("page", page+"");
			params.put("limit", "5");
			
			// The signature covers only what is in params, so a new request parameter has to be
			// added to both params and entries.
			NetEntiites entry4 = new NetEntiites("signature",SignatureTools.md5Hash(params));
			
			entries.add(entry);
			entries.add(entry_s);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry4);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result)
		{
			System.out.println("rewst------->"+result);
			String ship_status=null;
			try
			{
				JSONObject js = new JSONObject(result);
				
				JSONObject jss = js.getJSONObject("data");
				
				JSONArray jss_list = jss.getJSONArray("list");
				if(jss_list.length()!=0)
				{
					for (int i = 0; i < jss_list.length(); i++)
					{
						JSONObject js_aa = jss_list.getJSONObject(i);
						String count = js_aa.getString("count");
						String thumb = js_aa.getString("goods_thumb");
						String title_nowing = js_aa.getString("goods_title");
						if(js_aa.has("ship_status"))
						{
							ship_status = js_aa.getString("ship_status");
						}
						String issue = js_aa.getString("issue");
						String aid = js_aa.getString("aid");
						String id = js_aa.getString("goods_id");
						String lucky_name = js_aa.getString("lucky_name");	
						String goods_price = js_aa.getString("goods_price");	
						data_price.add(goods_price);
						data_aid.add(aid);
						data_issue.add(issue);
						data_id.add(id);
						data_name.add(title_nowing);
						
						
						NoJieXiaoEnties ne = new NoJieXiaoEnties();
						ne.setWinner(lucky_name);
						// The thumbnail path from the reply is appended to a fixed image host.
						ne.setPic("http://img.shop.example/"+thumb);
						ne.setIssue(issue);
						ne.setJoin_number(count);
						ne.setName(title_nowing);
						// Every record from this endpoint is a win, so the flag is always "1".
						ne.setIs_lucky("1");
						ne.setAid(aid);
						//添加后台传递的gooid
						ne.setIds(id);
						
						ne.setPrice(goods_price);
						
						//设置配送状态
						ne.setShip_status(ship_status);
						data_winning.add(ne);
					}
					
					// The adapter is created only once; later replies only notify it, because
					// their rows are appended to the same data_winning list it was built with.
					if(wa==null)
					{
						wa = new WinningAdapter(getActivity(), data_winning);
						Winning.setAdapter(wa);
						lucky_ll.setVisibility(View.GONE);
						go_buy.setVisibility(View.GONE);
					}
					else
					{
						wa.notifyDataSetChanged();
					}
				}
				else
				{
					// An empty list shows the go-shopping prompt in place of the records.
					lucky_ll.setVisibility(View.GONE);
					go_buy.setVisibility(View.VISIBLE);
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
	}

	
	
	//加载更多
	class TestNetwork_join_more implements INetwork
	{

		@Override
		public Map<String, Object> getSubmitData()
		{
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/member/lucky_record";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			HashMap<String,Object> params = new HashMap<String,Object>();
			
			//加判断
			SharedPreferences sp = null;
			if(getActivity()!=null)
			{
				sp = getActivity().getSharedPreferences("uid_user", getActivity().MODE_APPEND);
			}
			NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
			NetEntiites entry_s = new NetEntiites("sign", sp.getString("sign", ""));
			NetEntiites entry1 = new NetEntiites("page", page+"");
			NetEntiites entry2 = new NetEntiites("limit", "5");
			
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("page", page+"");
			params.put("limit", "5");
			
			NetEntiites entry4 = new NetEntiites("signature",SignatureTools.md5Hash(params));
			entries.add(entry);
			entries.add(entry_s);
			entries.add(entry1);
			entries.add(entry2);
			entries.add(entry4);
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result)
		{
			
			try
			{
				String ship_status=null;
				JSONObject js = new JSONObject(result);
				
				JSONObject jss = js.getJSONObject("data");
				JSONArray jss_list = jss.getJSONArray("list");
				// An empty page hides only lucky_ll and leaves go_buy as it was, so the rows
				// already loaded stay visible.
				if(jss_list.length()==0)
				{
					lucky_ll.setVisibility(View.GONE);
				}
				else
				{
					for (int i = 0; i < jss_list.length(); i++)
					{
						
						JSONObject js_aa = jss_list.getJSONObject(i);
						if(js_aa.has("ship_status"))
						{
							ship_status = js_aa.getString("ship_status");
						}
						String count = js_aa.getString("count");
						String thumb = js_aa.getString("goods_thumb");
						String title_nowing = js_aa.getString("goods_title");
						String issue = js_aa.getString("issue");
						String aid = js_aa.getString("aid");
						String id = js_aa.getString("goods_id");
						String lucky_name = js_aa.getString("lucky_name");	
						String goods_price = js_aa.getString("goods_price");	
						data_price.add(goods_price);
						data_aid.add(aid);
						data_issue.add(issue);
						data_id.add(id);
						data_name.add(title_nowing);
						
						NoJieXiaoEnties ne = new NoJieXiaoEnties();
						ne.setWinner(lucky_name);
						ne.setPic("http://img.shop.example/"+thumb);
						ne.setIssue(issue);
						ne.setJoin_number(count);
						ne.setName(title_nowing);
						ne.setIs_lucky("1");
						ne.setAid(aid);
						//添加后台传递的gooid
						ne.setIds(id);
						
						//设置配送状态
						ne.setShip_status(ship_status);
						data_winning.add(ne);
					}
				}
				
				if(wa!=null)
				{
					wa.notifyDataSetChanged();
				}
				// Sent even when the page was empty, so the pull animation still stops when there
				// are no more records.
				handler_finish.sendEmptyMessage(0);
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
	}
	
}
