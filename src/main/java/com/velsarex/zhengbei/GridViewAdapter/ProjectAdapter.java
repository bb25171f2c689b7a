/*
 * Binds project items into list rows for several layouts and wires each row's buttons to the
 * detail, edit, delete and favorite actions. The constructor supplies the layout id and a type
 * flag. Views missing from a layout come back null and are skipped where checked, and type picks
 * which of three rating bars shows and whether the hot and new badges may appear. Delete and
 * favorite each post a form request to the shared Volley queue from MyApp, parse the reply into
 * Jsonrtn and show a toast based on its status. A successful delete calls MyProjectActivity to
 * reload the list, so that path needs that activity as the context.
 */
package com.velsarex.zhengbei.GridViewAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.velsarex.zhengbei.Member.EditProjectActivity;
import com.velsarex.zhengbei.Member.MyProjectActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.model.Jsonrtn;
import com.velsarex.zhengbei.model.ProjectBean;
import com.velsarex.zhengbei.project.ProjectDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ProjectBean.ItemsBean> projectList;
	/**
	 * Layout resource inflated for every row; optional views below are null-checked because
	 * different layouts carry different subsets of them.
	 */
	private int layout;
	/**
	 * Row mode: 1 shows ratingBar_new, 2 shows ratingBar_hot, and any other value shows the plain
	 * ratingBar and allows the hot and new badges.
	 */
	private int type = 0;
	private RequestQueue mQueue;
	/**
	 * Holds the latest delete confirmation dialog; each tap on a delete button replaces it.
	 */
	AlertDialog alertDialog;

	public ProjectAdapter(Context mContext, ArrayList<ProjectBean.ItemsBean> projectList, int layout, int type) {
		this.mContext = mContext;
		this.projectList = projectList;
		this.layout = layout;
		this.type = type;

		// The application object must be MyApp; the queue it returns is shared by every request
		// this adapter sends.
		MyApp myApp = (MyApp) mContext.getApplicationContext();
		mQueue = myApp.getmQueue();
	}

	@Override
	public int getCount() {
		return projectList.size();
	}

	@Override
	public Object getItem(int position) {
		return projectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(layout, null, false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// tv_title, tv_lb, tv_xu, tv_isjie, ll_detail, image1, image2 and the three rating bars
		// are used without null checks, so each layout passed in must contain them.
		holder.tv_title = convertView.findViewById(R.id.tv_title);
		holder.tv_title.setText(projectList.get(position).getTitle());

		holder.tv_lb = convertView.findViewById(R.id.tv_lb);
		holder.tv_lb.setText("供");

		holder.tv_xu = convertView.findViewById(R.id.tv_xu);
		holder.tv_isjie = convertView.findViewById(R.id.tv_isjie);
		// Only is_jie equal to 1 shows tv_isjie; 0 or any other value hides it.
		if (projectList.get(position).getIs_jie() != 1) {
			holder.tv_isjie.setVisibility(View.GONE);
		} else {
			holder.tv_isjie.setVisibility(View.VISIBLE);
		}

		// lb is trimmed before the comparison, so " 2 " still counts as 2 and shows tv_xu in place
		// of tv_lb; any other value shows tv_lb.
		if (projectList.get(position).getLb().trim().equals("2")) {
			holder.tv_xu.setVisibility(View.VISIBLE);
			holder.tv_lb.setVisibility(View.GONE);
		} else {
			holder.tv_lb.setVisibility(View.VISIBLE);
			holder.tv_xu.setVisibility(View.GONE);
		}
		holder.tv_msg = convertView.findViewById(R.id.tv_msg);
		if (holder.tv_msg != null) {
			// For example, 12 views and 3 favorites give "12次浏览  3人感兴趣", with two spaces between
			// the parts.
			holder.tv_msg.setText(projectList.get(position).getNum_view() + "次浏览  " + projectList.get(position).getNum_favorite() + "人感兴趣");
		}

		String time = projectList.get(position).getAdd_time();
		holder.tv_addtime = convertView.findViewById(R.id.tv_addtime);
		if (holder.tv_addtime != null) holder.tv_addtime.setText(Utils.getTimeShortStr(time));
		holder.ratingBar = convertView.findViewById(R.id.ratingBar);
		holder.ratingBar_new = convertView.findViewById(R.id.ratingBar_new);
		holder.ratingBar_hot = convertView.findViewById(R.id.ratingBar_hot);
		if (type == 1) {
			holder.ratingBar.setVisibility(View.GONE);
			holder.ratingBar_hot.setVisibility(View.GONE);
			holder.ratingBar_new.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			holder.ratingBar_new.setVisibility(View.GONE);
			holder.ratingBar_hot.setVisibility(View.VISIBLE);
			holder.ratingBar.setVisibility(View.GONE);
		} else {
			holder.ratingBar_new.setVisibility(View.GONE);
			holder.ratingBar_hot.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.VISIBLE);
		}

		if (holder.ratingBar != null) {
			holder.ratingBar.setNumStars(5);
		}
		holder.tv_status = convertView.findViewById(R.id.tv_status);
		if (holder.tv_status != null) {
			if (projectList.get(position).getStatus() == 0) {
				holder.tv_status.setText("待审核...");
				holder.tv_status.setTextColor(Color.RED);
			} else {
				holder.tv_status.setText("恭喜您,审核通过!");
				holder.tv_status.setTextColor(Color.BLUE);
			}
		}

		holder.tv_num_favorite = convertView.findViewById(R.id.tv_num_favorite);
		if (holder.tv_num_favorite != null)
			holder.tv_num_favorite.setText(projectList.get(position).getNum_favorite() + "");

		holder.tv_num_link = convertView.findViewById(R.id.tv_num_link);
		if (holder.tv_num_link != null) holder.tv_num_link.setText(projectList.get(position).getNum_link() + "");

		holder.tv_num_view = convertView.findViewById(R.id.tv_num_view);
		if (holder.tv_num_view != null) holder.tv_num_view.setText(projectList.get(position).getNum_view() + "");

		holder.imageView = convertView.findViewById(R.id.image);
		// The image URL is the imgurl string resource followed by the item's img_url; Picasso
		// shows the loading icon until the image arrives and the error icon if loading fails, and
		// scales the image to 70 by 70 pixels.
		Picasso.with(mContext)
				.load(mContext.getResources().getString(R.string.imgurl) + projectList.get(position).getImg_url())
				.resize(70, 70)
				.placeholder(R.mipmap.loading)
				.error(R.mipmap.error)
				.into(holder.imageView);
		//点击查看详情
		holder.ll_detail = convertView.findViewById(R.id.ll_detail);
		// Both detail buttons start the detail screen for a result with request code 1, which
		// needs mContext to be an Activity; the id is read from the list at click time.
		holder.ll_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).startActivityForResult(new Intent(mContext,
						ProjectDetailActivity.class).putExtra("id", projectList.get(position).getId()), 1);

			}
		});

		holder.go_detail = convertView.findViewById(R.id.go_detail);
		if (holder.go_detail != null) {
			holder.go_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) mContext).startActivityForResult(new Intent(mContext,
							ProjectDetailActivity.class).putExtra("id", projectList.get(position).getId()), 1);

				}
			});
		}

		holder.go_del = convertView.findViewById(R.id.go_del);
		// The id is captured at bind time, so the delete dialog acts on the item that was shown
		// when the row was bound, even if the list shifts before the tap.
		final int id = projectList.get(position).getId();
		if (holder.go_del != null) {
			holder.go_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The positive button sends the delete; the negative one only closes the
					// dialog, because an AlertDialog button dismisses the dialog by default.
					alertDialog = new AlertDialog.Builder(mContext)
							.setTitle("确定删除？")
							.setIcon(R.mipmap.ic_delete_circle)
							.setMessage("您确定删除该条信息吗？该条的所有相关纪录会被删除！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									go_remove(id);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();  // 创建AlertDialog对象
					alertDialog.show();


				}
			});
		}

		holder.go_view = convertView.findViewById(R.id.go_view);
		if (holder.go_view != null) {
			holder.go_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the detail screen without asking for a result, unlike the two detail
					// buttons above.
					mContext.startActivity(new Intent(mContext, ProjectDetailActivity.class).putExtra("id", projectList.get(position).getId()));
				}
			});
		}
		holder.image1 = convertView.findViewById(R.id.image1);
		// && binds before ||, so a hot item shows badge image1 in every type, while 10 or more
		// views shows it only when type is 0; for example, is_hot 0 with 15 views and type 1 hides
		// it.
		if (projectList.get(position).getIs_hot() == 1 || projectList.get(position).getNum_view() >= 10 && type == 0) {
			holder.image1.setVisibility(View.VISIBLE);
		} else {
			holder.image1.setVisibility(View.GONE);
		}

		holder.image2 = convertView.findViewById(R.id.image2);
		// Badge image2 shows only in type 0 and only when Utils.getDayNUM of the add time is at
		// most 3.
		if ((Utils.getDayNUM(projectList.get(position).getAdd_time()) <= 3) && type == 0) {
			holder.image2.setVisibility(View.VISIBLE);
		} else {
			holder.image2.setVisibility(View.GONE);
		}

		holder.go_edit = convertView.findViewById(R.id.go_edit);
		if (holder.go_edit != null) {
			holder.go_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, EditProjectActivity.class).putExtra("id", projectList.get(position).getId()));
				}
			});
		}

		holder.go_favorite = convertView.findViewById(R.id.go_favorite);
		// button is a final copy, so the click listener and the later network reply both change
		// this exact view.
		final Button button = holder.go_favorite;
		if (holder.go_favorite != null) {
			// A recycled row may still show the unchecked icon of the row it held before.
			holder.go_favorite.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_love, 0, 0, 0);

			holder.go_favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing is_love 1 means a successful reply leaves the button with the
					// unchecked icon.
					go_invest(projectList.get(position).getId(), button, 1);

				}
			});


		}
		return convertView;
	}

	public void go_invest(final int project_id, final Button button, final int is_love) {

		// Posts to the favorite-remove action; the project id and the stored login fields go in
		// the form body built by getParams.
		final String url = mContext.getString(R.string.submiturl) + "?action=user_project_favorite_remove" ;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url

				, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("favorite detail:" + response);
				Gson g = new Gson();
				Jsonrtn temp =
						g.fromJson(response.replace("：", ":"), new TypeToken<Jsonrtn>() {
						}.getType());

				if (temp.status == 1) {
					Toast.makeText(mContext, temp.msg, Toast.LENGTH_SHORT).show();
					Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_love);
					Drawable drawable_nocheck = mContext.getResources().getDrawable(R.mipmap.ic_love_nocheck);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					// Both icons take the size of ic_love; setCompoundDrawables draws only
					// drawables whose bounds are set, so this step is needed.
					drawable_nocheck.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					// The checked icon is set first and then replaced when is_love is positive;
					// with is_love 0 the button would keep the checked icon.
					button.setCompoundDrawables(drawable, null, null, null);

					if (is_love > 0) {
						button.setCompoundDrawables(drawable_nocheck, null, null, null);
					}
				} else if (temp.status == 0) {
					Toast.makeText(mContext, temp.msg, Toast.LENGTH_SHORT).show();

				} else if (temp.status == -1) {
					Toast.makeText(mContext, "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
				}


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures, and timeouts after the last attempt, only print to standard
				// output; the button is left unchanged.
				System.out.println("error.getMessage() = " + error.getMessage());
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();

				map.put("project_id", project_id +"");

				// Login fields come from SPUtils storage; a missing user_id is sent as "0", and a
				// missing name or appkey as an empty string.
				map.put("mobile", SPUtils.get(mContext, "user_name", "").toString());
				map.put("appkey", SPUtils.get(mContext, "appkey", "").toString());
				map.put("user_id", SPUtils.get(mContext, "user_id", 0).toString());

				return map;
			}


		};
		// 10 s timeout, 3 retries, multiplier 1.0: up to 4 attempts, waiting 10, 20, 40 and 80 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				3, 1.0f));
		mQueue.add(stringRequest);
	}


	//5: 删除
	public void go_remove(final int project_id ) {

		final String url = mContext.getString(R.string.submiturl) + "?action=user_project_del" ;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url

				, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("favorite detail:" + response);
				Gson g = new Gson();
				Jsonrtn temp =
						g.fromJson(response.replace("：", ":"), new TypeToken<Jsonrtn>() {
						}.getType());

				// On status 1 the list is refreshed through the activity; projectList is not
				// changed here.
				if (temp.status == 1) {
					Toast.makeText(mContext, "删除成功!", Toast.LENGTH_SHORT).show();

					//刷新当前页
					MyProjectActivity activity = (MyProjectActivity) mContext;
					activity.initProject();

				} else if (temp.status == 0) {
					Toast.makeText(mContext, temp.msg, Toast.LENGTH_SHORT).show();

				} else if (temp.status == -1) {
					Toast.makeText(mContext, "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
				}


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Prints the whole error via toString rather than only its message.
				System.out.println("error.getMessage() = " + error.toString());
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();

				// Same form fields as go_invest: the project id plus the stored mobile, appkey and
				// user_id.
				map.put("project_id", project_id +"");

				map.put("mobile", SPUtils.get(mContext, "user_name", "").toString());
				map.put("appkey", SPUtils.get(mContext, "appkey", "").toString());
				map.put("user_id", SPUtils.get(mContext, "user_id", 0).toString());

				return map;
			}


		};
		// No retry: a delete that the server carried out but answered late is not sent again.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
				0, 1.0f));
		mQueue.add(stringRequest);
	}

	//自定义适配器对象ViewHolder将对象放置进去加载显示
	private class ViewHolder {

		//布局组件定义
		ImageView imageView;
		ImageView image1;
		ImageView image2;
		TextView tv_title;
		RatingBar ratingBar;
		RatingBar ratingBar_hot;
		RatingBar ratingBar_new;
		TextView tv_status;
		TextView tv_msg;
		TextView tv_num_favorite; //收藏数
		TextView tv_num_link; //链接数
		TextView tv_num_view; //查看数
		TextView tv_lb;
		TextView tv_xu;
		TextView tv_isjie;
		TextView tv_addtime;

		View ll_detail;
		Button go_detail;
		Button go_del;
		Button go_view;
		Button go_edit;
		Button go_favorite;

	}


}
