package com.velsarex.zhengbei;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends TestBase {

    @Test
    public void guideEntersMainWithHomeTab() throws Exception {
        GuideActivity guide = open(GuideActivity.class);
        assertTrue(texts(guide).contains("立即进入"));
        guide.findViewById(R.id.go_main).performClick();
        Intent next = started(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = open(MainActivity.class, next);
        assertTrue(main.findViewById(R.id.txt_home).isSelected());
        waitFor(() -> ((GridView) main.findViewById(R.id.gv_project)).getAdapter().getCount() > 0);
        System.out.println(texts(main));
    }
}
