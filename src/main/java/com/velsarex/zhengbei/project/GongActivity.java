/*
 * Screen with a back toolbar and a grid of category shortcuts, each opening SearchActivity with a
 * fixed category. goSearch maps the clicked view's id to a category title and id; the eight groups
 * use ids 52 to 59. The _1 and _2 variants of each button also pass an "lb" extra of "1" or "2".
 * Nothing in this class registers goSearch as a listener; it only needs to receive the clicked
 * View.
 */
package com.velsarex.zhengbei.project;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.baseActivity;

public class GongActivity extends baseActivity {
    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public View bindView() {
        // Returns null; the screen's content comes from bindLayout.
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_gong;
    }

    @Override
    public void initView(View view) {
        // The toolbar is looked up in the view passed in, so that view must contain R.id.toolbar
        // or the calls below throw.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Alpha 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whichever screen opened it.
                finish();
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Opens the search screen with plain startActivity, unlike the search tab, which starts it for
     * a result and also passes a keyword.
     */
    public void goSearch(View v ){
        // Group N uses category_id 51+N: go_1 sends 52 and go_8 sends 59.
        switch (v.getId()){
            // A plain group button sends only the title and id, with no lb extra.
            case R.id.go_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","资金").putExtra("category_id",52));
                break;
            case R.id.go_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","项目").putExtra("category_id",53));
                break;
            case R.id.go_3:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","人脉").putExtra("category_id",54));
                break;
            // Same title and id as go_1, plus lb "1"; go_1_2 below differs only by lb "2".
            case R.id.go_1_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","资金").putExtra("category_id",52).putExtra("lb","1"));
                break;
            case R.id.go_1_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","资金").putExtra("category_id",52).putExtra("lb","2"));
                break;
            case R.id.go_2_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","项目").putExtra("category_id",53).putExtra("lb","1"));
                break;
            case R.id.go_2_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","项目").putExtra("category_id",53).putExtra("lb","2"));
                break;
            case R.id.go_3_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","人脉").putExtra("category_id",54).putExtra("lb","1"));
                break;
            case R.id.go_3_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","人脉").putExtra("category_id",54).putExtra("lb","2"));
                break;
            // From here on, groups 4 to 8 repeat the same three-case pattern: the plain button,
            // then _1 and _2 with the lb extra.
            case R.id.go_4:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","人才和团队").putExtra("category_id",55));
                break;
            case R.id.go_4_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","人才和团队").putExtra("category_id",55).putExtra("lb","1"));
                break;
            case R.id.go_4_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","人才和团队").putExtra("category_id",55).putExtra("lb","2"));
                break;
            case R.id.go_5:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","产品和采购").putExtra("category_id",56));
                break;
            case R.id.go_5_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","产品和采购").putExtra("category_id",56).putExtra("lb","1"));
                break;
            case R.id.go_5_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","产品和采购").putExtra("category_id",56).putExtra("lb","2"));
                break;
            // Example of the pattern: go_6 sends id 57, and go_6_2 sends id 57 with lb "2".
            case R.id.go_6:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","渠道和平台").putExtra("category_id",57));
                break;
            case R.id.go_6_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","渠道和平台").putExtra("category_id",57).putExtra("lb","1"));
                break;
            case R.id.go_6_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","渠道和平台").putExtra("category_id",57).putExtra("lb","2"));
                break;
            case R.id.go_7:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","场地和资源").putExtra("category_id",58));
                break;
            case R.id.go_7_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","场地和资源").putExtra("category_id",58).putExtra("lb","1"));
                break;
            case R.id.go_7_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","场地和资源").putExtra("category_id",58).putExtra("lb","2"));
                break;
            case R.id.go_8:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","咨询解答").putExtra("category_id",59));
                break;
            case R.id.go_8_1:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","咨询解答").putExtra("category_id",59).putExtra("lb","1"));
                break;
            case R.id.go_8_2:
                startActivity(new Intent(GongActivity.this,SearchActivity.class).putExtra("category","咨询解答").putExtra("category_id",59).putExtra("lb","2"));
                break;
            // Views with any other id start nothing.
            default:
                break;
        }
    }
}
