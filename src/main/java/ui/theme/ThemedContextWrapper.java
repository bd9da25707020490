package ui.theme;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import dev.master.jiodubai.R;

/**
 * Wraps a Context with its own theme resource. It builds a Theme lazily from the base context's
 * theme and applies the chosen style on top. Layout inflation through this wrapper uses an
 * inflater cloned into it, so views are themed by this wrapper, while other services come straight
 * from the base context. When no theme id is set, getTheme falls back to the AppCompat light
 * theme.
 */
public class ThemedContextWrapper extends ContextWrapper {
    public LayoutInflater inflater;

    public Resources resources;

    public int themeResId;

    public Resources.Theme theme;

    public ThemedContextWrapper() {
        super(null);
    }

    public ThemedContextWrapper(Context context, int themeResId) {
        super(context);
        this.themeResId = themeResId;
    }

    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Creates the theme once, copied from the base theme when one exists. It then applies the
     * style with force set to true, so the style's values replace any inherited ones.
     */
    public final void applyTheme() {
        if (this.theme == null) {
            this.theme = getResources().newTheme();
            Resources.Theme base = getBaseContext().getTheme();
            if (base != null)
                this.theme.setTo(base);
        }
        this.theme.applyStyle(this.themeResId, true);
    }

    @Override
    public Resources getResources() {
        // Cached after the first call, so later changes to the base resources are not picked up.
        if (this.resources == null)
            this.resources = super.getResources();
        return this.resources;
    }

    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (this.inflater == null)
                this.inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            return this.inflater;
        }
        return getBaseContext().getSystemService(name);
    }

    public Resources.Theme getTheme() {
        // Once built, the theme is returned as is, and later changes go only through setTheme.
        if (this.theme != null)
            return this.theme;
        if (this.themeResId == 0)
            this.themeResId = R.style.Theme_AppCompat_Light;
        applyTheme();
        return this.theme;
    }

    /**
     * Skipped when the id is unchanged. Otherwise the new style is layered onto the existing theme
     * rather than a fresh one.
     */
    public void setTheme(int resId) {
        if (this.themeResId != resId) {
            this.themeResId = resId;
            applyTheme();
        }
    }
}
