/*
 * Maps a flat XML file onto a bean's declared fields by element name. parse builds a new instance
 * and sets each root child's trimmed text; saveXml writes non-static, non-null fields back in the
 * same shape.
 */
package com.peldelia.emp.client.uitl;

import android.util.Xml;

import com.peldelia.emp.client.debug.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 读写 &lt;config&gt;&lt;字段&gt;值&lt;/字段&gt;...&lt;/config&gt; 格式的配置文件
 */
public class ConfigUtil {

	/**
	 * @param path 文件路径或"assets://"路径
	 * @return 新的配置对象，文件不存在或出错时为null
	 */
	public static Object parse(String path, Class<?> clazz) {
		try {
			// The bean class needs a public no-argument constructor.
			Object bean = clazz.getConstructor().newInstance();
			InputStream is = FileUtil.openStream(path);
			try {
				XmlPullParser pull = Xml.newPullParser();
				pull.setInput(is, "utf-8");
				int depth = 0;
				for (int e = pull.getEventType(); e != XmlPullParser.END_DOCUMENT; e = pull.next()) {
					// The root's start tag makes depth 1 and a child's makes 2. nextText consumes
					// the child's end tag, so depth is lowered here. For example, <config><theme>
					// dark </theme></config> sets theme to "dark". A child with nested elements
					// makes nextText throw, and parse then returns null.
					if (e == XmlPullParser.START_TAG && ++depth == 2) {
						String name = pull.getName();
						String value = pull.nextText();
						depth--;
						try {
							// Only the class's own String fields fit; unknown elements are
							// skipped.
							Field field = clazz.getDeclaredField(name);
							field.setAccessible(true);
							field.set(bean, value.trim());
						} catch (NoSuchFieldException ignore) {
						}
					} else if (e == XmlPullParser.END_TAG) {
						depth--;
					}
				}
			} finally {
				is.close();
			}
			return bean;
		} catch (Exception e) {
			Log.d("ConfigUtil", "读取配置失败：" + path + " " + e);
			return null;
		}
	}

	public static void saveXml(String path, Object bean, String root) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">\n");
		try {
			for (Field field : bean.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(bean);
				if (value != null) {
					// "&" is escaped first so the entities added next are not escaped again: "a<b"
					// becomes "a&lt;b".
					String text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
					sb.append('\t').append('<').append(field.getName()).append('>').append(text)
							.append("</").append(field.getName()).append(">\n");
				}
			}
			sb.append("</").append(root).append(">\n");
			FileUtil.write(path, sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e("ConfigUtil", "保存配置失败：" + path + " " + e);
		}
	}
}
