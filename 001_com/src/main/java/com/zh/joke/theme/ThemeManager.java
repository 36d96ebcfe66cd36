/*
 * Keeps the day/night mode in preferences, plus two static tables: skinNames, built once by
 * reflection, and the list of skinned views. install puts a Factory2 on a screen's inflater; its
 * onCreateView finds attributes that reference skin resources, creates the view and registers it,
 * which styles it at once. toggleMode flips the stored mode, restyles every registered view and
 * drops the collected ones. All lookups go by resource name through resolve, which prefers the
 * night variant at night.
 */
package com.zh.joke.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zh.base.BaseApplication;
import com.zh.base.util.Logger;
import com.zh.base.util.PrefsManager;

import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The day/night look of the joke screens. The skinnable resources are those of the day skin
 * (com.free.hot.novel.skin.daydefault, part 002_daydefault), whose R names them; the skin is
 * matched by resource name: the app's resource table holds each skin resource under the skin's
 * name with the day skin's value, and the night look under that name + "_night" (a resource
 * without one looks the same at night).
 * <p>
 * In a joke screen (JokeBaseActivity installs the factory) every inflated view whose background,
 * textColor or src names a skin resource is recorded and styled again when the mode changes;
 * views that choose their skin resource in code implement {@link Skinnable} and register.
 */
public class ThemeManager {
    private static final String TAG = "ThemeManager";
    private static final String KEY_DAY_MODE = "JOKE_THEME_DAY_MODE";
    private static final String NIGHT_SUFFIX = "_night";
    /**
     * Tried in this order for unqualified tags; the first package that holds the class wins.
     */
    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

    /** A view that applies its skin resources itself, on registration and on each mode change. */
    public interface Skinnable {
        void applySkin();
    }

    /** Skin resource names by their id in the day skin's R. */
    private static Map<Integer, String> skinNames;

    /** The skinned views, held weakly: each is styled again on a mode change while it lives. */
    private static final List<SkinnedView> skinnedViews = new ArrayList<>();

    public static boolean isDayMode() {
        return PrefsManager.getInstance().getBoolean(KEY_DAY_MODE, true);
    }

    /** Switches between day and night and restyles every live skinned view. */
    public static void toggleMode() {
        // The mode is stored before the loop because each apply resolves names against isDayMode.
        PrefsManager.getInstance().putBoolean(KEY_DAY_MODE, !isDayMode());
        for (Iterator<SkinnedView> it = skinnedViews.iterator(); it.hasNext(); ) {
            // Views whose weak reference was cleared return false and are removed through the
            // iterator, so the list does not keep growing.
            if (!it.next().apply()) {
                it.remove();
            }
        }
    }

    /** Applies the view's skin now and after each mode change, as long as the view lives. */
    public static <V extends View & Skinnable> void register(V view) {
        // The bound on V lets SkinnedView.apply cast to Skinnable; a null attrs list is what
        // selects that path.
        register(new SkinnedView(view, null));
    }

    private static void register(SkinnedView skinnedView) {
        skinnedViews.add(skinnedView);
        // Styling at registration means a view created while night is on starts in night colours.
        skinnedView.apply();
    }

    /** The colour of a skin colour (an id of com.free.hot.novel.skin.daydefault.R.color) in the current mode. */
    public static int getColor(int skinColorId) {
        // The argument is only a key into skinNames; the colour comes from the app resource of the
        // same name, so the skin's own id is never passed to Resources.
        return resources().getColor(resolve(skinNames().get(skinColorId), "color"));
    }

    /** Records the skinned views of the screen's layouts; called before the screen inflates any. */
    public static void install(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // An inflater accepts only one factory, and setFactory2 throws IllegalStateException when
        // one is already set, so this must run before anything else installs one.
        inflater.setFactory2(new SkinFactory(inflater));
    }

    private static Resources resources() {
        return BaseApplication.get().getResources();
    }

    /** The app's id of the skin resource name in the current mode. */
    private static int resolve(String name, String type) {
        Resources res = resources();
        String pkg = BaseApplication.get().getPackageName();
        // In day mode the night lookup is skipped. Example: at night, the name reader_bg tries
        // reader_bg_night; getIdentifier returns 0 when that is absent, and the plain reader_bg is
        // used.
        int id = isDayMode() ? 0 : res.getIdentifier(name + NIGHT_SUFFIX, type, pkg);
        return id != 0 ? id : res.getIdentifier(name, type, pkg);
    }

    private static synchronized Map<Integer, String> skinNames() {
        // Built on first use under the class lock; colour and drawable ids share one map, from
        // each field's int value to its name.
        if (skinNames == null) {
            skinNames = new HashMap<>();
            for (Class<?> type : new Class<?>[]{com.free.hot.novel.skin.daydefault.R.color.class,
                    com.free.hot.novel.skin.daydefault.R.drawable.class}) {
                for (Field field : type.getFields()) {
                    try {
                        skinNames.put(field.getInt(null), field.getName());
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read is logged and left out, so views using that
                        // resource are not skinned.
                        Logger.e(TAG, "skin R " + field.getName() + ": " + e);
                    }
                }
            }
        }
        return skinNames;
    }

    /** One skinned attribute of a view: the attribute and the skin resource's name and type. */
    private static class SkinAttr {
        final String attr;
        final String name;
        final String type;

        SkinAttr(String attr, String name, String type) {
            this.attr = attr;
            this.name = name;
            this.type = type;
        }

        void apply(View view) {
            Resources res = resources();
            // Resolving on every apply is what makes the same SkinAttr yield the day or the night
            // resource.
            int id = resolve(name, type);
            // A colour background goes through setBackgroundColor and any other type through
            // setBackground. textColor is set as a ColorStateList, so selectors work. Only
            // background, textColor and src are ever recorded, so the last branch is src.
            if (attr.equals("background")) {
                if (type.equals("color")) {
                    view.setBackgroundColor(res.getColor(id));
                } else {
                    view.setBackground(res.getDrawable(id));
                }
            } else if (attr.equals("textColor")) {
                ((TextView) view).setTextColor(res.getColorStateList(id));
            } else {
                ((ImageView) view).setImageDrawable(res.getDrawable(id));
            }
        }
    }

    /**
     * A skinned view: one inflated with the skin resources named in its layout (attrs), or a
     * Skinnable (attrs null).
     */
    private static class SkinnedView {
        private final WeakReference<View> view;
        private final List<SkinAttr> attrs;

        SkinnedView(View view, List<SkinAttr> attrs) {
            this.view = new WeakReference<>(view);
            this.attrs = attrs;
        }

        /** Styles the view for the current mode; false once the view is gone. */
        boolean apply() {
            // The weak reference lets a closed screen's views be collected; apply then reports
            // false.
            View v = view.get();
            if (v == null) {
                return false;
            }
            if (attrs == null) {
                ((Skinnable) v).applySkin();
            } else {
                for (SkinAttr attr : attrs) {
                    attr.apply(v);
                }
            }
            return true;
        }
    }

    /**
     * Creates the views whose background, textColor or src is a skin resource (leaving the rest
     * to the inflater) and registers them.
     */
    private static class SkinFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater inflater;

        SkinFactory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            List<SkinAttr> skinAttrs = new ArrayList<>();
            Resources res = context.getResources();
            // Only references count: getAttributeResourceValue gives 0 for literal values such as
            // a hex colour, so those attributes are skipped.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attr = attrs.getAttributeName(i);
                int id = attrs.getAttributeResourceValue(i, 0);
                if (id != 0 && (attr.equals("background") || attr.equals("textColor") || attr.equals("src"))) {
                    String entry = res.getResourceEntryName(id);
                    // Matching is by entry name alone, so any app resource whose name equals a
                    // skin resource's, in either type, is treated as skinned.
                    if (skinNames().containsValue(entry)) {
                        // The type is taken from the layout's reference, so resolve later looks in
                        // the same type.
                        skinAttrs.add(new SkinAttr(attr, entry, res.getResourceTypeName(id)));
                    }
                }
            }
            if (skinAttrs.isEmpty()) {
                // Returning null leaves the view to the inflater's own creation, and such views
                // are not tracked.
                return null;
            }
            View view = createView(name, context, attrs);
            register(new SkinnedView(view, skinAttrs));
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View createView(String name, Context context, AttributeSet attrs) {
            // A name with a dot is a full class name and is loaded without a prefix.
            if (name.indexOf('.') >= 0) {
                return newView(name, null, context, attrs);
            }
            // Example: ImageView is found as android.widget.ImageView; WebView is not in
            // android.widget and is found under android.webkit. A name found under no prefix makes
            // inflation fail with the exception below.
            for (String prefix : VIEW_PREFIXES) {
                View view = newView(name, prefix, context, attrs);
                if (view != null) {
                    return view;
                }
            }
            throw new IllegalStateException("no view class " + name);
        }

        private View newView(String name, String prefix, Context context, AttributeSet attrs) {
            try {
                return inflater.createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                // ClassNotFoundException only means this prefix is wrong; returning null lets the
                // next prefix be tried.
                return null;
            }
        }
    }
}
