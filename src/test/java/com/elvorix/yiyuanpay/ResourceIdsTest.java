/*
 * Checks that every resource the packaged app holds has the id that the committed R class gives
 * its name. It walks each nested R type by reflection, looks up each field's name through
 * Resources.getIdentifier, and collects the names whose ids differ.
 */
package com.elvorix.yiyuanpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code compiles against the committed R.java: every resource aapt packed must carry the id
 * R.java gives its name, or the code would find the wrong view, string or layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void packedResourcesKeepRJavasIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        int packed = 0;
        for (Class<?> type : R.class.getClasses()) {
            String typeName = type.getSimpleName();
            // styleable fields hold attribute arrays and indexes rather than resource ids, so
            // there is nothing to look up for them.
            if (typeName.equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                // Style fields use underscores where style names use dots, so the dotted name is
                // tried first and the raw name is the fallback.
                String name = typeName.equals("style") ? field.getName().replace('_', '.') : field.getName();
                int id = res.getIdentifier(name, typeName, "com.elvorix.yiyuanpay");
                if (id == 0 && typeName.equals("style")) {
                    id = res.getIdentifier(field.getName(), typeName, "com.elvorix.yiyuanpay");
                }
                // A name that getIdentifier does not know (id 0) is not counted.
                if (id != 0) {
                    packed++;
                    if (id != field.getInt(null)) {
                        wrong.add(typeName + "/" + field.getName());
                    }
                }
            }
        }
        // Requiring more than 40 found resources keeps the test from passing when the lookups
        // found nothing.
        assertTrue("no resource was packed", packed > 40);
        // Comparing with "[]" makes a failure print the mismatched type/name pairs.
        assertEquals("[]", wrong.toString());
    }
}
