/*
 * Walks every static int field of the nested types of both R classes, skipping styleable, and
 * resolves each value through the app's Resources. Values that do not resolve are skipped. Each
 * one that does resolve is counted, and it must have an entry name equal to the field name once
 * dots become underscores, and a type name equal to the nested class's name. All mismatches are
 * collected and reported together in one assertion.
 */
package com.baidu.music.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The committed R classes are the R (no R is generated), and public.xml pins each resource to
 * their ids. Every id that resolves must name the resource its field names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

	@Test
	public void resolvedIdsMatchTheirFields() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> mismatches = new ArrayList<String>();
		int resolved = 0;
		for (Class<?> r : new Class<?>[] { com.baidu.music.pad.R.class, com.baidu.music.common.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				if (type.getSimpleName().equals("styleable")) {
					continue; // indexes into int[] arrays, not resource ids
				}
				for (Field f : type.getDeclaredFields()) {
					// Skips array fields and any non-static field.
					if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					int id = f.getInt(null);
					String entry;
					try {
						entry = res.getResourceEntryName(id);
					} catch (Resources.NotFoundException e) {
						continue; // no such resource in res/
					}
					resolved++;
					String typeName = res.getResourceTypeName(id);
					// For example, an entry "a.b" of type string matches the field string.a_b,
					// while the same id found under the layout class is reported as a mismatch.
					if (!entry.replace('.', '_').equals(f.getName()) || !typeName.equals(type.getSimpleName())) {
						mismatches.add(r.getName() + "." + type.getSimpleName() + "." + f.getName() + " = 0x"
								+ Integer.toHexString(id) + " resolves to " + typeName + "/" + entry);
					}
				}
			}
		}
		// Fails the run when nothing resolved, which would otherwise pass with no checks made.
		assertTrue("no R id resolved: resources missing from the test apk", resolved > 0);
		assertEquals(String.valueOf(mismatches), 0, mismatches.size());
	}
}
