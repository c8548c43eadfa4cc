/*
 * Checks that NativeAdRender.createView with template 2, given null constructor arguments,
 * inflates a layout whose views are found by resource name. The layout has a CTA button reading 查看
 * and each listed view id is present.
 */
package com.sigmob.sdk;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NativeAdRenderTest {

    @Test
    public void createViewInflatesTheTemplateLayoutByName() {
        View view = new NativeAdRender(null, null).createView(RuntimeEnvironment.getApplication(), 2);

        // Ids are resolved through ResourceUtil by name against the view's own context, not
        // through generated R constants.
        Button cta = view.findViewById(ResourceUtil.getId(view.getContext(), "btn_cta"));
        assertEquals("查看", cta.getText().toString());
        for (String id : new String[]{"img_logo", "channel_ad_logo", "img_poster", "img_1", "img_2", "img_3", "iv_dislike",
                "text_title", "text_desc", "media_layout", "native_3img_ad_container"}) {
            assertNotNull(id, view.findViewById(ResourceUtil.getId(view.getContext(), id)));
        }
    }
}
