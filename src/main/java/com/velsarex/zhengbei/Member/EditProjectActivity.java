/*
 * Loads one project from the server into an edit form, lets the user change it, and posts the
 * whole record back as JSON. With isAdd set, the same form starts empty and creates a project
 * instead. initView binds the widgets and, in edit mode, calls initProject, whose response fills
 * both the widgets and the shared fields lb, category_id, child_id, provice, city, num_topday and
 * albumsBeanArrayList. The area, category, supply/demand and pin-day pickers write those same
 * fields, and each selected image is decoded, uploaded as Base64 and appended to the album list
 * that ImgGridViewAdapter shows and deletes from. onSave validates the fields, copies them into
 * projectBean and sends it, while a popup opened by modify checks an SMS code before replacing the
 * shown contact number.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.velsarex.zhengbei.LoginActivity;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.MyApp;
import com.velsarex.zhengbei.common.MyProgressDialog;
import com.velsarex.zhengbei.common.NetUtil;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.Utils;
import com.velsarex.zhengbei.common.baseActivity;
import com.velsarex.zhengbei.model.AreaBean;
import com.velsarex.zhengbei.model.CategoryBean;
import com.velsarex.zhengbei.model.CityBean;
import com.velsarex.zhengbei.model.Jsonrtn;
import com.velsarex.zhengbei.model.PhotoBean;
import com.velsarex.zhengbei.model.ProjectDetailBean;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditProjectActivity extends baseActivity {


    /**
     * Project to load and save. It is read from the "id" extra in initView and sent as the project
     * id by onSave, so it stays 0 when creating.
     */
    int project_id = 0;
    /**
     * Set by AddProjectActivity: a new project, so there is nothing to load and onSave posts
     * user_project_add.
     */
    protected boolean isAdd = false;

    @Override
    public int bindLayout() {
        return R.layout.activity_edit_project;
    }

    @Override
    public void initView(final View view) {
        // A missing "id" extra yields 0, and 0 closes the edit screen.
        project_id = getIntent().getIntExtra("id", 0);
        // finish() does not return from initView, so the views below are still bound before the
        // activity closes.
        if (project_id == 0 && !isAdd) {
            finish();
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        // 255 is the top of the alpha range, so the toolbar background is drawn fully opaque.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // One dialog is shared by every request in this screen, so whichever response or error
        // arrives first dismisses it even if other requests are still pending.
        myProgressDialog = new MyProgressDialog(this);
        final MyApp myApp = (MyApp) getApplication();
        gv_cousel = (GridView) view.findViewById(R.id.gv_cousel);

        btn_add_cousel = (ImageView) view.findViewById(R.id.btn_add_cousel);
        btn_add_cousel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelIMG(v, 9);
            }
        });
        tv_lb = (TextView) view.findViewById(R.id.tv_lb);
        tv_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLB();
            }
        });
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_linkperson = (TextView) view.findViewById(R.id.tv_linkperson);
        tv_linkmobile = (TextView) view.findViewById(R.id.tv_linkmobile);
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategoryList();
            }
        });
        tv_num_topday = (TextView) view.findViewById(R.id.tv_num_topday);
        tv_num_topday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopday();
            }
        });
        tv_provice = (TextView) view.findViewById(R.id.tv_provice);
        tv_provice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvice();
            }
        });
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);

        // Starts with an empty picker so every picker method can call dismiss() on it first
        // without a null check; each of them then replaces it with a new one.
        pvOptions = new OptionsPickerView<>(this);

        // Requests from all methods here go through the application's single Volley queue.
        mQueue = myApp.getmQueue();
        btn_save = (Button) view.findViewById(R.id.btn_save);
        cb_iszj = (CheckBox) view.findViewById(R.id.cb_iszj);
        // In add mode nothing is loaded, so every picked value keeps its default of 0 or "0" and
        // onSave rejects the form until each picker has been used.
        if (!isAdd) initProject();

    }

    @Override
    public void setListener() {

    }

    /**
     * Posts the project id to get_project_detail and, on success, copies the server record into
     * projectBean and every widget. The loaded ids are kept in fields, so saving without touching
     * a picker sends the original values back.
     */
    private void initProject() {

        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=get_project_detail";
        // The signed-in user's id, or 0 when none is stored; it is compared with the project's
        // owner below.
        final int user_id = (int) SPUtils.get(this, "user_id", 0);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgressDialog.dismiss();
                        System.out.println("area count:" + response);
                        Gson g = new Gson();
                        // Every full-width colon in the body, including any inside text values, is
                        // turned into an ASCII colon before Gson parses it.
                        ProjectDetailBean temp = g.fromJson(response.replace("：", ":"), new TypeToken<ProjectDetailBean>() {
                        }.getType());
                        // Status 1 means the record came back, 0 closes the screen and -1 sends
                        // the user to log in again. Any other status leaves the form as it is,
                        // with the dialog already dismissed.
                        if (temp.getStatus() == 1) {
                            projectBean = temp.getItems();
                            // Only the owner may edit: if the record's user id differs from the
                            // stored one, the screen closes without showing data.
                            if (user_id != projectBean.getUserid()) {
                                finish();
                            } else {
                                tv_title.setText("" + projectBean.getTitle());

                                category_id = projectBean.getCategory_id();
                                child_id = projectBean.getCategory_child_id();
                                tv_category.setText(projectBean.getCategory());

                                provice = projectBean.getProvice();
                                city = projectBean.getCity();
                                tv_provice.setText(projectBean.getArea());


                                // The message is rendered from HTML, and onSave later reads
                                // getText().toString(), which yields the plain text without
                                // markup, so tags present here are not sent back.
                                tv_msg.setText(Html.fromHtml(projectBean.getMsg()));

                                tv_lb.setText("供应");
                                // Only "2" shows the demand label. Every other value, including an
                                // empty one, shows supply, while lb keeps the raw server value for
                                // onSave.
                                if ("2".equals(projectBean.getLb())) {
                                    tv_lb.setText("需求");
                                }
                                lb = projectBean.getLb();
                                cb_iszj.setChecked(false);
                                // is_zj is a 0/1 flag: only 1 ticks the box, and onSave writes the
                                // box back the same way.
                                if (projectBean.is_zj == 1) {
                                    cb_iszj.setChecked(true);
                                }

                                //圖片
                                albumsBeanArrayList = (ArrayList<ProjectDetailBean.ItemsBean.AlbumsBean>) projectBean.getAlbums();

                                // Gson builds List fields as ArrayList, which is why the cast
                                // above holds. The adapter wraps this same list, which later
                                // uploads and deletes change in place.
                                gv_cousel.setAdapter(new ImgGridViewAdapter(EditProjectActivity.this, albumsBeanArrayList));

                                // num_topday keeps the loaded day count, so saving without
                                // reopening the picker sends it unchanged. For example, 3 shows as
                                // 置顶3天 and 0 as 不置顶.
                                num_topday = projectBean.getNum_topday();
                                tv_num_topday.setText("不置顶");
                                if (projectBean.getNum_topday() != 0) {
                                    tv_num_topday.setText("置顶" + projectBean.getNum_topday() + "天");
                                }
                                tv_linkmobile.setText(projectBean.getLinkmobile());
                                tv_linkperson.setText(projectBean.getLinkperson());


                            }
                        } else if (temp.getStatus() == 0) {
                            finish();
                        } else if (temp.getStatus() == -1) {
                            // The -1 status is treated as an expired login; isBack is passed as 1
                            // to LoginActivity and this screen closes behind it.
                            Toast.makeText(EditProjectActivity.this, "登陆失效,请重新登陆", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(EditProjectActivity.this, LoginActivity.class).putExtra("isBack", 1));
                            finish();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the form stays open with whatever it
                        // already shows, and only the toast tells the user.
                        System.out.println("error.getMessage() = " + error.getMessage());
                        Toast.makeText(getBaseContext(), "加载数据失败!" + error.toString(), Toast.LENGTH_SHORT).show();
                        myProgressDialog.dismiss();
                    }

                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                // The project id is the only parameter sent.
                map.put("id", project_id + "");


                return map;
            }

        };


        // 10 s timeout, up to 3 retries and a backoff multiplier of 1.0, so each retry waits twice
        // as long: 10, 20, 40 and 80 s, about 150 s in the worst case before the error listener runs.
        // A retried POST is sent again in full.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

        mQueue.add(stringRequest);
    }

    /**
     * Fetches the whole area table, splits it into provinces and their cities, and shows a
     * two-column picker whose choice sets provice, city and the area text.
     */
    private void showProvice() {
        // Closes any picker still on screen before the request starts, since the new one is only
        // built when the response arrives.
        pvOptions.dismiss();
        String url = getString(R.string.appurl) + "?action=get_area";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("area count:" + response);
                        Gson g = new Gson();
                        // The response is parsed as a flat list of areas linked by parent id.
                        ArrayList<AreaBean> temp = g.fromJson(response.replace("：", ":"), new TypeToken<ArrayList<AreaBean>>() {
                        }.getType());

                        // Items with parent id 0 are the provinces; this list is rebuilt from
                        // scratch on each open.
                        mListProvince.clear();
                        for (AreaBean item : temp) {
                            if (item.getPid() == 0) {
                                mListProvince.add(item);
                            }
                        }
                        System.out.println("provice:" + mListProvince);

                        //遍历
                        for (AreaBean item : mListProvince) {
                            // Each province gets a fresh city list of the items whose parent id
                            // equals its id. For example, a province with id 5 collects every item
                            // with pid 5. The inner loop scans the full table once per province.
                            cities = new ArrayList<>();
                            for (AreaBean item2 : temp) {
                                System.out.println(item2.getPid() + ":" + item.getId());
                                if (item2.getPid() == item.getId()) {
                                    cities.add(new CityBean(item2.getTitle(), item2.getId()));
                                }
                            }
                            // cityList is filled in the same order as mListProvince, so a province
                            // and its cities share one index.
                            cityList.add(cities);
                        }

                        System.out.println("city:" + g.toJson(cityList));
                        // A new picker is made for the freshly built lists rather than reusing the
                        // one dismissed above.
                        pvOptions = new OptionsPickerView<>(EditProjectActivity.this);

                        // true links the columns, so the second column shows the city list of the
                        // selected province.
                        pvOptions.setPicker(mListProvince, cityList, true);
                        pvOptions.setTitle("选择所在区域");
                        // Non-cyclic wheels stop at their ends instead of wrapping around.
                        pvOptions.setCyclic(false);
                        //设置默认选中的项目
                        pvOptions.setSelectOptions(0);
                        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                //返回的分别是三个级别的选中位置
                                provice = mListProvince.get(options1).getId();
                                // options1 indexes both mListProvince and cityList, and option2
                                // indexes the selected province's cities. The label becomes
                                // "province-city".
                                city = cityList.get(options1).get(option2).getPickerViewId();
                                String tx = mListProvince.get(options1).getPickerViewText() + "-" + cityList.get(options1).get(option2).getPickerViewText();
                                tv_provice.setText(tx);
                            }
                        });
                        // The picker only appears after a successful parse; on error nothing is
                        // shown.
                        pvOptions.show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only printed: the user gets no toast, and the area stays as
                        // it was.
                        System.out.println("error.getMessage() = " + error.getMessage());

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                // Only channel_id differs from the category request below, which uses 7 against
                // the same action.
                map.put("channel_id", "8");
                map.put("p", "0");
                return map;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

        mQueue.add(stringRequest);
    }

    /**
     * Follows the same flow as showProvice for the two-level category tree. Top-level items have
     * parent id 0, and their children are chosen in a linked picker that sets category_id and
     * child_id.
     */
    private void getCategoryList() {
        pvOptions.dismiss();
        // Uses the same get_area action as the area picker; only channel_id in getParams differs.
        String url = getString(R.string.appurl) + "?action=get_area";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("index count:" + response);
                        Gson g = new Gson();
                        // Parsed as a flat list where pid links a child to its parent category,
                        // with top-level categories having pid 0.
                        ArrayList<CategoryBean> temp = g.fromJson(response.replace("：", ":"), new TypeToken<ArrayList<CategoryBean>>() {
                        }.getType());
                        categoryBeanArrayList.clear();
                        for (CategoryBean item : temp) {
                            if (item.getPid() == 0) {
                                categoryBeanArrayList.add(item);
                            }
                        }
                        System.out.println("provice:" + categoryBeanArrayList);

                        //遍历
                        for (CategoryBean item : categoryBeanArrayList) {
                            // Each top-level category gets its own child list, collected by
                            // matching pid to its id. childList keeps these lists in the same
                            // order as categoryBeanArrayList.
                            child = new ArrayList<>();
                            for (CategoryBean item2 : temp) {
                                System.out.println(item2.getPid() + ":" + item.getId());
                                if (item2.getPid() == item.getId()) {
                                    child.add(new CategoryBean(item2.getTitle(), item2.getId()));
                                }
                            }
                            childList.add(child);
                        }
                        System.out.println("city:" + g.toJson(cityList));
                        pvOptions = new OptionsPickerView<>(EditProjectActivity.this);

                        // The columns are linked: the second wheel shows the children of the first
                        // wheel's selection.
                        pvOptions.setPicker(categoryBeanArrayList, childList, true);
                        pvOptions.setTitle("选择类别");
                        pvOptions.setCyclic(false);
                        //设置默认选中的项目
                        pvOptions.setSelectOptions(0);
                        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                //返回的分别是三个级别的选中位置
                                category_id = categoryBeanArrayList.get(options1).getId();
                                // child_id comes from childList at the same index as the top-level
                                // category, and the label reads "parent-child".
                                child_id = childList.get(options1).get(option2).getId();
                                String tx = categoryBeanArrayList.get(options1).getPickerViewText() + "-" + childList.get(options1).get(option2).getPickerViewText();
                                tv_category.setText(tx);
                            }
                        });
                        pvOptions.show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only printed, and the category keeps its old value.
                        System.out.println("error.getMessage() = " + error.getMessage());

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                // channel_id 7 is what separates this request from the area one.
                map.put("channel_id", "7");
                map.put("p", "0");
                return map;
            }

        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

        mQueue.add(stringRequest);
    }

    /**
     * Shows a fixed two-item supply/demand picker. The choice sets lb to "1" or "2" and updates
     * the label text.
     */
    private void showLB() {
        pvOptions.dismiss();
        // Each option stores its code in both id and msg. Only msg is read back, as a string,
        // because lb is a String.
        final ArrayList<CategoryBean> statuslist = new ArrayList<CategoryBean>();
        CategoryBean categoryBean = new CategoryBean("供应", 1);
        categoryBean.setMsg("1");
        statuslist.add(categoryBean);
        CategoryBean categoryBean2 = new CategoryBean("需求", 2);
        categoryBean2.setMsg("2");
        statuslist.add(categoryBean2);
        pvOptions = new OptionsPickerView<>(this);
        pvOptions.setPicker(statuslist);

        pvOptions.setTitle("选择供需类别");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // For example, picking the second row gives options1 = 1, so lb becomes "2" and
                // the label shows 需求.
                lb = statuslist.get(options1).getMsg();
                String tx = statuslist.get(options1).getTitle();
                tv_lb.setText(tx);
            }
        });
        pvOptions.show();

    }

    /**
     * Shows a fixed picker of pin durations and stores the chosen day count in num_topday.
     */
    private void showTopday() {
        pvOptions.dismiss();
        // The ids 0, 1, 3, 5 and 10 are the day counts; 0 means not pinned.
        final ArrayList<CategoryBean> statuslist = new ArrayList<CategoryBean>();
        CategoryBean categoryBean = new CategoryBean("不置顶", 0);
        categoryBean.setMsg("0");
        statuslist.add(categoryBean);
        CategoryBean categoryBean1 = new CategoryBean("置顶1天", 1);
        categoryBean1.setMsg("1");
        statuslist.add(categoryBean1);
        CategoryBean categoryBean2 = new CategoryBean("置顶3天", 3);
        categoryBean2.setMsg("3");
        statuslist.add(categoryBean2);
        CategoryBean categoryBean3 = new CategoryBean("置顶5天", 5);
        categoryBean3.setMsg("5");
        statuslist.add(categoryBean3);
        CategoryBean categoryBean4 = new CategoryBean("置顶10天", 10);
        categoryBean4.setMsg("10");
        statuslist.add(categoryBean4);
        pvOptions = new OptionsPickerView<>(this);
        pvOptions.setPicker(statuslist);

        pvOptions.setTitle("选择申请置顶天数");
        pvOptions.setCyclic(false);
        pvOptions.setSelectOptions(0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Here the int id is read, not the msg string. Picking the fourth row gives
                // options1 = 3 and num_topday = 5.
                num_topday = statuslist.get(options1).getId();
                String tx = statuslist.get(options1).getTitle();
                tv_num_topday.setText(tx);
            }
        });
        pvOptions.show();

    }

    //选择要上傳的圖片
    public void SelIMG(View view, int num) {
        // Without the permission reported by NetUtil, only a toast is shown and no selector opens.
        if (!NetUtil.hasPermission(getBaseContext())) {
            Toast.makeText(getBaseContext(), "访问相册权限被禁止,请在设置中打开相关权限", Toast.LENGTH_LONG).show();
        } else {
            // The selector is limited to the free slots, which is 9 minus the images already held.
            // With 6 images up to 3 more can be picked, and with 9 the limit is 0.
            ImageSelectorActivity.start(this, 9 - albumsBeanArrayList.size(), 1, true, true, false);
        }
    }

    /**
     * Posts one Base64-encoded image to upload_file. On success, it appends the returned path as a
     * new album entry and rebuilds the grid.
     */
    public void imgUpload(final String base64) {
        myProgressDialog.show();
        String url = getString(R.string.appurl) + "?action=upload_file";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgressDialog.dismiss();
                        System.out.println(response);
                        // Responses that arrive once the album already holds 9 entries are
                        // dropped without adding a tile. Several uploads can be in flight at
                        // once, so this check runs per response.
                        if (albumsBeanArrayList.size() >= 9) {
                            return;
                        }
                        Gson g = new Gson();
                        // The returned src is used as both the original and the thumbnail path, so
                        // the grid and the saved album point to the same file.
                        PhotoBean temp = g.fromJson(response, new TypeToken<PhotoBean>() {
                        }.getType());
                        ProjectDetailBean.ItemsBean.AlbumsBean goodsImg = new ProjectDetailBean.ItemsBean.AlbumsBean();
                        goodsImg.setOriginal_path(temp.getSrc());
                        goodsImg.setThumb_path(temp.getSrc());
                        albumsBeanArrayList.add(goodsImg);
                        // A new adapter is set rather than notifying the old one, because the
                        // adapter builds its URL list only in its constructor.
                        gv_cousel.setAdapter(new ImgGridViewAdapter(EditProjectActivity.this, albumsBeanArrayList));
                        // Reaching 9 hides the add button; a delete in the grid shows it again.
                        if (albumsBeanArrayList.size() >= 9) {
                            btn_add_cousel.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed upload adds nothing to the album, so the user has to pick the
                        // image again.
                        Toast.makeText(getBaseContext(), "加载数据失败!" + error.toString(), Toast.LENGTH_SHORT).show();
                        myProgressDialog.dismiss();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                // The whole image travels as this one form field, so its encoded size is the size
                // of the POST body.
                map.put("strbase64", base64);
                return map;
            }

        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

        mQueue.add(stringRequest);
    }

    /**
     * Turns each image path returned by the selector into an upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image selector's result is read, as image paths under "outputList". Other
        // results are ignored.
        if (requestCode == ImageSelectorActivity.REQUEST_IMAGE && resultCode == RESULT_OK) {
            //获取选择器返回的数据
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            // One upload is started per selected path. The requests run through the queue
            // independently, so images can join the album in a different order from the selection.
            for (String string : images) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height, which is a quarter of the
                // pixels. For example, a 4000 x 3000 photo becomes 2000 x 1500 before encoding.
                newOpts.inSampleSize = 2;
                Bitmap timg = BitmapFactory.decodeFile(string, newOpts);
                // Utils.Bitmap2StrByBase64 turns the decoded bitmap into the string posted as
                // strbase64.
                imgUpload(Utils.Bitmap2StrByBase64(timg));

            }
        }
    }


    /**
     * Grid adapter over the shared album list. Each tile shows an image that opens the browser and
     * a delete button that removes that entry from the list.
     */
    public class ImgGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<ProjectDetailBean.ItemsBean.AlbumsBean> imgList;
        /**
         * Holds the full image URLs for the browser, built once from the list in the constructor.
         * Later changes to the list only show up here in a new adapter.
         */
        private ArrayList<String> urls = new ArrayList<>();

        public ImgGridViewAdapter(Context context, List<ProjectDetailBean.ItemsBean.AlbumsBean> imgs) {
            this.mContext = context;
            this.imgList = imgs;
            for (ProjectDetailBean.ItemsBean.AlbumsBean goodsImg : imgs) {
                // Each URL is the imgurl string resource followed by the entry's original path.
                urls.add(context.getString(R.string.imgurl) + goodsImg.getOriginal_path());
            }
        }


        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes when an earlier entry is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A tile is inflated only when no recycled view is given; recycled views carry their
            // holder as the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_img_del, null, false);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The child views are looked up again on every call, even for a recycled tile.
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.btn_delete);
            //删除部分,首先要有点击事件
            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击了哪个item，便删除哪个item
                    albumsBeanArrayList.remove(position);
                    // position was captured when the tile was bound. Replacing the adapter right
                    // away rebinds every tile, so the next delete uses positions in the shortened
                    // list.
                    gv_cousel.setAdapter(new ImgGridViewAdapter(mContext, albumsBeanArrayList));
                    // After a delete from a full grid of 9 the list holds 8, so the add button
                    // comes back.
                    if (albumsBeanArrayList.size() < 9) {
                        btn_add_cousel.setVisibility(View.VISIBLE);
                    }

                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The browser gets every URL and the tapped index, so it can open at that
                    // image.
                    Utils.imageBrower(mContext, position, urls);
                }
            });
            System.out.println(mContext.getString(R.string.imgurl) + imgList.get(position).getOriginal_path());
            // Picasso loads the same URL as urls at this position, showing the loading image until
            // it arrives and the error image if it fails.
            Picasso.with(mContext).load(mContext.getString(R.string.imgurl) + imgList.get(position).getOriginal_path())
                    .placeholder(R.mipmap.loading)   // optional
                    .error(R.mipmap.error)      // optional
                    .into(holder.imageView);
            return convertView;
        }


        private class ViewHolder {
            ImageView imageView;
            ImageButton imageButton;
        }


    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast. Fields that
     * passed before the failure are already written into projectBean. The bean is then posted to
     * user_project_update (user_project_add for a new one).
     */
    public void onSave(View view) {
        // An empty title stops the save before anything is copied.
        if (tv_title.getText().toString().equals("")) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        } else {
            projectBean.setTitle(tv_title.getText().toString());
        }


        // "0" is the unpicked default, while a loaded project carries the server's value instead.
        if (lb.equals("0")) {
            Toast.makeText(this, "请选择供需类别", Toast.LENGTH_SHORT).show();
            return;
        } else {
            projectBean.setLb(lb);
        }


        // Both levels are required; a zero in either means that picker was never used in add mode.
        if (category_id == 0 || child_id == 0) {
            Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
            return;
        } else {
            projectBean.setCategory_id(category_id);
            projectBean.setCategory_child_id(child_id);
        }

        // Area follows the same rule: both province and city must be non-zero.
        if (provice == 0 || city == 0) {
            Toast.makeText(this, "请选择省市", Toast.LENGTH_SHORT).show();
            return;
        } else {
            projectBean.setProvice(provice);
            projectBean.setCity(city);
        }

        // The message is checked here but only copied below, after is_zj.
        if (tv_msg.getText().toString().equals("")) {
            Toast.makeText(this, "请输入信息描述", Toast.LENGTH_SHORT).show();
            return;
        }
        // A ticked box becomes 1 and an unticked one 0.
        projectBean.is_zj = cb_iszj.isChecked() ? 1 : 0;
        projectBean.setMsg(tv_msg.getText().toString());


        // At least one album image is needed, since the first one becomes the cover below.
        if (albumsBeanArrayList.size() == 0) {
            Toast.makeText(this, "至少上传一张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // For a new project this is 0, and the add action is used instead of update.
        projectBean.setId(project_id);
        projectBean.setNum_topday(num_topday);
        projectBean.setLinkmobile(tv_linkmobile.getText().toString());
        projectBean.setLinkperson(tv_linkperson.getText().toString());
        projectBean.setAlbums(albumsBeanArrayList);
        // num_favorite is always sent as 1.
        projectBean.setNum_favorite(1);
        // The owner is set from the stored user id, or 0 if none is stored.
        projectBean.setUserid((int) SPUtils.get(EditProjectActivity.this, "user_id", 0));
        // The cover is the first album entry's original path.
        projectBean.setImg_url(albumsBeanArrayList.get(0).getOriginal_path());
        myProgressDialog.show();
        // Saves go to the submiturl resource, not appurl, and the action depends on isAdd.
        String url = getString(R.string.submiturl) + "?action=" + (isAdd ? "user_project_add" : "user_project_update");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myProgressDialog.dismiss();
                        System.out.println(response);
                        Gson g = new Gson();
                        Jsonrtn jsonrtn = g.fromJson(response, new TypeToken<Jsonrtn>() {
                        }.getType());
                        // Status 1 disables the save button, so a second tap cannot send the
                        // project again. Any other status shows the server's message and leaves
                        // the button enabled for another try.
                        if (jsonrtn.status == 1) {
                            Toast.makeText(EditProjectActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                            btn_save.setEnabled(false);
                            btn_save.setText("发布成功!");

                        } else {
                            Toast.makeText(EditProjectActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed request leaves the form and the button as they are.
                        Toast.makeText(getBaseContext(), "加载数据失败!" + error.toString(), Toast.LENGTH_SHORT).show();
                        myProgressDialog.dismiss();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Gson g = new Gson();

                Map<String, String> map = new HashMap<String, String>();
                // projectBean is serialised when Volley builds the body, after onSave has filled
                // it.
                map.put("json", g.toJson(projectBean));
                // The stored user_name is sent as mobile, alongside the stored appkey and user_id.
                map.put("mobile", SPUtils.get(EditProjectActivity.this, "user_name", "").toString());
                map.put("appkey", SPUtils.get(EditProjectActivity.this, "appkey", "").toString());
                map.put("user_id", SPUtils.get(EditProjectActivity.this, "user_id", 0).toString());
                System.out.println(g.toJson(projectBean));
                return map;
            }

        };


        // Sent once: a retry after a slow reply would add the same project again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));

        mQueue.add(stringRequest);

    }

    /**
     * Builds a full-screen popup that confirms the account's mobile with an SMS code. On success
     * the new number is copied into the contact field, and only a later onSave sends it to the
     * server.
     */
    private void modifyMobile() {
        View v = LayoutInflater.from(this).inflate(R.layout.layout_mobile, null);
        final TextView tv_mobile = (TextView) v.findViewById(R.id.tv_mobile);
        // The current number is the stored user_name and cannot be edited.
        tv_mobile.setText(SPUtils.get(this, "user_name", "").toString());
        tv_mobile.setEnabled(false);
        final TextView tv_yzm = (TextView) v.findViewById(R.id.tv_yzm);
        final TextView tv_mobile_new = (TextView) v.findViewById(R.id.tv_mobile_new);
        // Kept in a field because MyCount changes its text and enabled state.
        btn_yzm = (Button) v.findViewById(R.id.btn_yzm);
        btn_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is filled from storage, so this check only fails when no user_name is
                // stored.
                if (tv_mobile.getText().toString().equals("")) {
                    Toast.makeText(EditProjectActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    myProgressDialog.show();
                    String url = getString(R.string.appurl);
                    // get_sms_code_forget is asked to send a code to the current number.
                    url = url + "?action=get_sms_code_forget";
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Gson g = new Gson();
                                    Jsonrtn jsonrtn = g.fromJson(response, Jsonrtn.class);
                                    if (jsonrtn.status == 1) {
                                        Toast.makeText(EditProjectActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                                        //成功
                                        MyCount myCount = new MyCount(60000, 1000);
                                        // The 60,000 ms countdown with 1,000 ms ticks starts only
                                        // once the server reports status 1. A failure leaves the
                                        // button usable at once.
                                        myCount.start();
                                        myProgressDialog.dismiss();
                                    } else {
                                        Toast.makeText(EditProjectActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                                        myProgressDialog.dismiss();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, error.getMessage(), error);
                                    System.out.println("error.getMessage() = " + error.getMessage());
                                    Toast.makeText(EditProjectActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                                    myProgressDialog.dismiss();
                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {

                            Map<String, String> map = new HashMap<String, String>();
                            // Only the current number is sent; the new number is not part of this
                            // request.
                            map.put("mobile", tv_mobile.getText().toString());

                            return map;
                        }

                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
                    mQueue.add(stringRequest);

                }

            }
        });
        // This save button belongs to the popup layout and is separate from btn_save.
        final Button btn_save_pop = (Button) v.findViewById(R.id.btn_save);
        btn_save_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myProgressDialog.show();
                // get_sms_ver checks the typed code against the current number.
                String url = getString(R.string.appurl) + "?action=get_sms_ver";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {


                                Gson g = new Gson();
                                System.out.println("mobile" + response);
                                Jsonrtn jsonrtn = g.fromJson(response, Jsonrtn.class);
                                if (jsonrtn.status == 1) {
                                    // Only the local contact field changes; the new number is
                                    // neither checked nor sent in this request.
                                    tv_linkmobile.setText(tv_mobile_new.getText() + "");
                                    //成功
                                    Toast.makeText(EditProjectActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    myProgressDialog.dismiss();
                                    popupWindow.dismiss();
                                    ((InputMethodManager) EditProjectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                } else {

                                    Toast.makeText(EditProjectActivity.this, jsonrtn.msg, Toast.LENGTH_SHORT).show();
                                    myProgressDialog.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, error.getMessage(), error);
                                System.out.println("error.getMessage() = " + error.getMessage());
                                Toast.makeText(EditProjectActivity.this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                                myProgressDialog.dismiss();
                            }

                        }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> map = new HashMap<String, String>();
                        // The current number and the typed code are the only parameters.
                        map.put("mobile", tv_mobile.getText().toString());
                        map.put("smscode", tv_yzm.getText().toString());

                        return map;
                    }

                };

                // Sent once: the code is used up when it passes, so a retry would report failure.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
                mQueue.add(stringRequest);
            }
        });
        Button btn_close_pop = (Button) v.findViewById(R.id.btn_close);
        btn_close_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // FILL_PARENT is the older name of MATCH_PARENT, so the popup covers the whole window.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Focus lets the popup's text fields receive typing, and INPUT_METHOD_NEEDED with
        // ADJUST_RESIZE keeps the keyboard from covering them.
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void modify(View view) {
        modifyMobile();
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    MyProgressDialog myProgressDialog;
    private ArrayList<CityBean> cities;
    RequestQueue mQueue;

    ImageView btn_add_cousel;
    GridView gv_cousel;
    TextView tv_category, tv_child, tv_city;
    CheckBox cb_iszj;
    TextView tv_title, tv_linkperson, tv_linkmobile;
    Button btn_save;
    ArrayList<CategoryBean> categoryBeanArrayList = new ArrayList<>();
    ArrayList<CategoryBean> child = new ArrayList<>();

    TextView tv_msg, tv_num_topday, tv_lb;
    private ArrayList<List<CategoryBean>> childList = new ArrayList<>();
    OptionsPickerView pvOptions;
    PopupWindow popupWindow;
    TextView tv_provice;
    private ArrayList<AreaBean> mListProvince = new ArrayList<AreaBean>();
    private ArrayList<List<CityBean>> cityList = new ArrayList<List<CityBean>>();

    int provice = 0;
    int city = 0;
    int category_id = 0;
    int child_id = 0;
    int num_topday = 0;
    private ArrayList<ProjectDetailBean.ItemsBean.AlbumsBean> albumsBeanArrayList = new ArrayList<>();
    ProjectDetailBean.ItemsBean projectBean = new ProjectDetailBean.ItemsBean();
    String lb = "0";
    //修改手機號
    Button btn_yzm;

    /**
     * 构建定时服务类
     *
     */
    public class MyCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            // Both values are in milliseconds: 60,000 and 1,000 give one minute with a tick each
            // second.
            super(millisInFuture, countDownInterval);
        }

        /**
         * 设置倒计时时间间隔内输出语句
         *
         * @param millisUntilFinished
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59,500 ms left shows 59秒后重新获取. The button
            // stays disabled on every tick.
            btn_yzm.setText((millisUntilFinished / 1000) + "秒后重新获取");
            btn_yzm.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the minute ends, the button shows its original label and can be tapped again.
            btn_yzm.setText("获取验证码");
            btn_yzm.setEnabled(true);
        }
    }

}
