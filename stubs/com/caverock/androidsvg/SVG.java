/*
 * Stand-in for the project's customised androidsvg SVG class (renderer stand-in). It parses the
 * plain subset the floor maps use (svg with width/height or viewBox, g, rect, text, tspan; other
 * elements are skipped) and draws rects and texts plainly with android.graphics. The readable
 * members serve SvgAsyncAdapter, the short-named ones SVGLayout.
 */
package com.caverock.androidsvg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Xml;

import com.dalretra.mdm.svg.floatview.SvgAsyncAdapter;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SVG {

	float docX, docY, docWidth, docHeight;
	final ag root = new ag();
	final List<SvgObject> rects = new ArrayList<SvgObject>();
	final List<n> nodes = new ArrayList<n>();

	SVG() {
	}

	public static SVG getFromString(String text) throws SVGParseException {
		return parse(text);
	}

	public static SVG a(String text) throws SVGParseException {
		return parse(text);
	}

	public List<SvgObject> getAllRect() {
		return rects;
	}

	public List<n> a(Class<?> type) {
		ArrayList<n> list = new ArrayList<n>();
		for (n e : nodes) {
			if (e.getClass() == type) {
				list.add(e);
			}
		}
		return list;
	}

	private static SVG parse(String text) throws SVGParseException {
		SVG svg = new SVG();
		ArrayDeque<n> open = new ArrayDeque<n>();
		boolean found = false;
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(text));
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG) {
					String tag = p.getName();
					if (open.isEmpty()) {
						if (!"svg".equals(tag)) {
							throw new SVGParseException("root element is not svg: " + tag, null);
						}
						svg.readSize(p);
						open.push(svg.root);
						found = true;
					} else {
						open.push(svg.element(p, tag, open.peek()));
					}
				} else if (ev == XmlPullParser.END_TAG) {
					n e = open.pop();
					if (e instanceof ah) {
						((ah) e).measure();
					}
				} else if (ev == XmlPullParser.TEXT && (open.peek() instanceof ah || open.peek() instanceof aa)) {
					String run = p.getText().replaceAll("\\s+", " ").trim();
					if (run.length() > 0) {
						aq q = new aq();
						q.a = run;
						open.peek().kids().add(q);
					}
				}
			}
		} catch (SVGParseException e) {
			throw e;
		} catch (Exception e) {
			throw new SVGParseException("not SVG markup", e);
		}
		if (!found) {
			throw new SVGParseException("no svg element", null);
		}
		return svg;
	}

	private void readSize(XmlPullParser p) {
		String box = p.getAttributeValue(null, "viewBox");
		// A viewBox alone sets the size here and width and height are then ignored, unlike
		// androidsvg, which takes width and height as the document size and uses the viewBox only
		// to scale into it.
		if (box != null) {
			String[] v = box.trim().split("[\\s,]+");
			docX = num(v[0]);
			docY = num(v[1]);
			docWidth = num(v[2]);
			docHeight = num(v[3]);
		} else {
			docWidth = num(p.getAttributeValue(null, "width"));
			docHeight = num(p.getAttributeValue(null, "height"));
		}
	}

	/** Builds the element of a start tag below parent; other elements and their subtrees are skipped. */
	private n element(XmlPullParser p, String tag, n parent) {
		n e;
		if ("g".equals(tag) && parent instanceof ag) {
			e = new ag();
		} else if ("rect".equals(tag) && parent instanceof ag) {
			c r = new c();
			r.s = p.getAttributeValue(null, "id");
			r.x = new ad(num(p.getAttributeValue(null, "x")), num(p.getAttributeValue(null, "y")),
					num(p.getAttributeValue(null, "width")), num(p.getAttributeValue(null, "height")));
			r.fill = color(p.getAttributeValue(null, "fill"));
			r.stroke = color(p.getAttributeValue(null, "stroke"));
			Rect twin = new Rect();
			twin.id = r.s;
			twin.x = new Length(r.x.minX);
			twin.y = new Length(r.x.minY);
			twin.width = new Length(r.x.width);
			twin.height = new Length(r.x.height);
			rects.add(twin);
			e = r;
		} else if ("text".equals(tag) && parent instanceof ag) {
			ah t = new ah();
			t.s = p.getAttributeValue(null, "id");
			t.px = num(p.getAttributeValue(null, "x"));
			t.py = num(p.getAttributeValue(null, "y"));
			String size = p.getAttributeValue(null, "font-size");
			t.size = size == null ? 16 : num(size);
			Integer fill = color(p.getAttributeValue(null, "fill"));
			t.fill = fill == null ? Color.BLACK : fill;
			e = t;
		} else if ("tspan".equals(tag) && parent instanceof ah) {
			e = new aa();
		} else {
			return new n();
		}
		parent.kids().add(e);
		nodes.add(e);
		SvgAsyncAdapter.addChild();
		return e;
	}

	static float num(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		value = value.trim();
		// Only a px suffix is stripped, so values in units such as mm, em or % make parseFloat
		// throw NumberFormatException, which parse turns into SVGParseException; androidsvg
		// converts those units instead.
		return Float.parseFloat(value.endsWith("px") ? value.substring(0, value.length() - 2) : value);
	}

	static Integer color(String value) {
		if (value == null || "none".equals(value)) {
			return null;
		}
		try {
			// Color.parseColor takes #rrggbb, #aarrggbb and a few colour names only, so rgb(...)
			// or three-digit #rgb values come back null and count as no paint, whereas androidsvg
			// reads both forms.
			return Color.parseColor(value.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Draws the document at scale pixels per user unit into a new bitmap. */
	Bitmap render(float scale) {
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(docWidth * scale), (int) Math.ceil(docHeight * scale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.scale(scale, scale);
		canvas.translate(-docX, -docY);
		draw(canvas, root.kids, new Paint(Paint.ANTI_ALIAS_FLAG));
		return bitmap;
	}

	private static void draw(Canvas canvas, List<n> list, Paint paint) {
		for (n e : list) {
			if (!(e instanceof aq)) {
				e.draw(canvas, paint);
				SvgAsyncAdapter.renderChild();
				if (e.kids() != null) {
					draw(canvas, e.kids(), paint);
				}
			}
		}
	}

	public static class SvgObject {
		SvgObject() {
		}
	}

	public static class Rect extends SvgObject {
		public String id;
		public Length x, y, width, height;
		public RectF foucsRc;

		Rect() {
		}

		public RectF getArea() {
			foucsRc = new RectF(x.floatValue(), y.floatValue(), x.floatValue() + width.floatValue(),
					y.floatValue() + height.floatValue());
			return foucsRc;
		}

		public boolean isContains(float px, float py) {
			RectF area = getArea();
			return px >= area.left && px <= area.right && py >= area.top && py <= area.bottom;
		}
	}

	public static class Length {
		private final float value;

		public Length(float value) {
			this.value = value;
		}

		public float floatValue() {
			return value;
		}
	}

	public static class Box {
		public float minX, minY;
		float width, height;

		Box(float minX, float minY, float width, float height) {
			this.minX = minX;
			this.minY = minY;
			this.width = width;
			this.height = height;
		}

		public float maxX() {
			return minX + width;
		}

		public float maxY() {
			return minY + height;
		}
	}

	public static class ad extends Box {
		ad(float minX, float minY, float width, float height) {
			super(minX, minY, width, height);
		}

		public RectF a() {
			return new RectF(minX, minY, maxX(), maxY());
		}
	}

	/** Base of the short-named element family. */
	public static class n {
		n() {
		}

		List<n> kids() {
			return null;
		}

		void draw(Canvas canvas, Paint paint) {
		}
	}

	/** rect */
	public static class c extends n {
		public String s;
		public ad x;
		Integer fill, stroke;

		c() {
		}

		public RectF a() {
			return x.a();
		}

		public boolean a(float px, float py) {
			return px >= x.minX && px <= x.maxX() && py >= x.minY && py <= x.maxY();
		}

		@Override
		void draw(Canvas canvas, Paint paint) {
			if (fill != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fill);
				canvas.drawRect(a(), paint);
			}
			// A rect with no usable fill gets a 1-unit gray outline here, whereas SVG, and
			// androidsvg with it, fills such a rect black by default.
			if (stroke != null || fill == null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(stroke != null ? stroke : Color.GRAY);
				canvas.drawRect(a(), paint);
			}
		}
	}

	/** text */
	public static class ah extends n {
		public String s;
		public List<n> h = new ArrayList<n>();
		public ad x;
		float px, py, size;
		int fill;

		ah() {
		}

		@Override
		List<n> kids() {
			return h;
		}

		String content() {
			StringBuilder text = new StringBuilder();
			for (n e : h) {
				List<n> runs = e instanceof aa ? ((aa) e).h : Collections.singletonList(e);
				for (n run : runs) {
					if (run instanceof aq) {
						text.append(text.length() > 0 ? " " : "").append(((aq) run).a);
					}
				}
			}
			return text.toString();
		}

		void measure() {
			Paint paint = new Paint();
			paint.setTextSize(size);
			x = new ad(px, py - size, paint.measureText(content()), size);
		}

		@Override
		void draw(Canvas canvas, Paint paint) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill);
			paint.setTextSize(size);
			canvas.drawText(content(), px, py, paint);
		}
	}

	/** tspan */
	public static class aa extends n {
		public List<n> h = new ArrayList<n>();

		aa() {
		}

		@Override
		List<n> kids() {
			return h;
		}
	}

	/** a run of character data */
	public static class aq extends n {
		public String a;

		aq() {
		}
	}

	/** g */
	public static class ag extends n {
		final ArrayList<n> kids = new ArrayList<n>();

		ag() {
		}

		public List<n> g() {
			return new ArrayList<n>(kids);
		}

		@Override
		List<n> kids() {
			return kids;
		}
	}
}
