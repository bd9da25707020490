/*
 * Builds the rows for a list or spinner in one of two modes. In mode 0 each item is a JSONObject
 * whose fields fill an operator row: a label, a second line of text and an icon chosen by
 * substring matches on a lower-cased field. In the other mode each item is a String[] whose first
 * element is upper-cased and matched against a chain of substrings to pick a flag drawable, a
 * country label and a coloured type label. The constructor overload that Java selects fixes mode
 * and the layout id passed to ArrayAdapter, and every overridden method switches on mode. getView
 * and getDropDownView both build a fresh row through createView, so convertView is never reused.
 */
package app.network;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import util.StringDecoder;

import dev.master.jiodubai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Raw ArrayAdapter, so element types are not checked at compile time; each branch casts to the
 * type its mode expects.
 */
public class NetworkServerAdapter extends ArrayAdapter {

    /**
     * Holds the list given to whichever constructor ran; only the mode 0 branches read it, casting
     * it to List<JSONObject>, so in that mode the elements are expected to be JSONObject.
     */
    public Object items;

    /**
     * Read only by the mode 0 branch of createView; the other branch inflates through
     * getContext(), which returns the ctx handed to super.
     */
    public Context context;
    // 0 = network list of JSONObject, 1 = server list of String[]
    public final int mode;

    /**
     * Java picks this overload only when the argument's static type is List but not ArrayList;
     * passing a variable declared as ArrayList selects the mode 1 constructor instead, even for
     * JSON items.
     */
    public NetworkServerAdapter(Context ctx, List objects) {
        super(ctx, R.layout.network_item, objects);
        mode = 0;
        items = objects;
        context = ctx;
    }

    /**
     * Elements must be String[] with at least one entry, because createView reads server[0]
     * without a length check.
     */
    public NetworkServerAdapter(Context ctx, ArrayList objects) {
        super(ctx, R.layout.server_item, objects);
        mode = 1;
        items = objects;
        context = ctx;
    }

    /**
     * Mode 0 counts items directly; the default branch uses ArrayAdapter's own count. Both start
     * from the same list passed to the constructor.
     */
    @Override
    public int getCount() {
        switch (mode) {
            default:
                return super.getCount();
            case 0:
                return ((List<JSONObject>) items).size();
        }
    }

    /**
     * Both branches delegate to ArrayAdapter, so position lookup is identical in either mode.
     */
    @Override
    public int getPosition(Object item) {
        switch (mode) {
            default:
                return super.getPosition(item);
            case 0:
                return super.getPosition(item);
        }
    }

    /**
     * In mode 0 an out-of-range position throws IndexOutOfBoundsException from the List itself
     * rather than going through ArrayAdapter.
     */
    @Override
    public Object getItem(int position) {
        switch (mode) {
            default:
                return super.getItem(position);
            case 0:
                return ((List<JSONObject>) items).get(position);
        }
    }

    /**
     * convertView is ignored, so each call inflates and fills a new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            default:
                return createView(position, parent);
            case 0:
                return createView(position, parent);
        }
    }

    /**
     * Uses the same row builder as getView, so the drop-down entries look the same as the selected
     * item.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            default:
                return createView(position, parent);
            case 0:
                return createView(position, parent);
        }
    }

    /**
     * Shared row builder for both view callbacks; it reads the item at position and returns a
     * fully populated, newly inflated view.
     */
    public View createView(int position, ViewGroup parent) {
        switch (mode) {
            default:
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());

                // attachToRoot is false so the parent's layout params apply while the AdapterView
                // itself adds the row.
                View view = layoutInflater.inflate(R.layout.server_item, parent, false);

                TextView typeText = view.findViewById(R.id.type);
                TextView countryText = view.findViewById(R.id.servers);
                TextView nameText = view.findViewById(R.id.server_textview);
                ImageView icon = view.findViewById(R.id.server_icon);

                // A non-array element throws ClassCastException here; unlike the mode 0 branch,
                // nothing in this branch catches it.
                String[] server = (String[]) super.getItem(position);

                // Matching below runs on this upper-cased copy, which makes it case-insensitive on
                // the server name, while the name text keeps the original server[0]. toUpperCase
                // uses the default locale.
                String c = server[0].toUpperCase();


                        // The first branch whose key is contained in c wins, so branch order
                        // matters: a name containing both this key and a later one gets this flag
                        // and label. Each branch sets the icon and the country text together.
                        if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_kr);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_de);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ph);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_nl);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_fr);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ge);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_cr);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_cl);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_pl);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ru);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_tr);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (!c.contains(StringDecoder.decode("","")) && c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_se);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_it);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_id);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_my);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_th);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_vn);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_hk);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_tw);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_il);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ke);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_br);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ca);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_lv);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_au);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_la);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_cz);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ro);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("","")) || c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_gb);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_bg);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("","")) || c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_sg);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_nf);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_us);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_jp);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_in);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_bd);
                            countryText.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_sa);
                            countryText.setText(StringDecoder.decode("",""));

                        } else {
                            // Fallback when no key matches: launcher icon and the app name as the
                            // country label.
                            icon.setImageResource(R.drawable.ic_launcher);
                            countryText.setText(getContext().getString(R.string.app_name));
                        }
                // Set after the flag chain, so the name shows in every case, including the
                // fallback.
                nameText.setText(server[0]);

                // The type label depends on one key only: when present it gets a colour parsed
                // with Color.parseColor and one text; otherwise it gets the green colour resource
                // and another text.
                if (c.contains(StringDecoder.decode("",""))) {
                    typeText.setTextColor(Color.parseColor(StringDecoder.decode("","")));
                    typeText.setText(StringDecoder.decode("",""));
                } else {
                    typeText.setTextColor(getContext().getResources().getColor(R.color.green));
                    typeText.setText(StringDecoder.decode("",""));
                }

                return view;
            case 0:
                // Uses the context field here, where the other branch uses getContext(); both
                // refer to the ctx passed at construction.
                LayoutInflater inflater = LayoutInflater.from(context);
                View convertView = inflater.inflate(R.layout.network_item, parent, false);
                TextView operatorText = convertView.findViewById(R.id.network_textview);
                TextView networks = convertView.findViewById(R.id.networks);
                ImageView icon1 = convertView.findViewById(R.id.network_icon);

                // JSONObject.getString throws JSONException when a key is missing, and the catch
                // below keeps whatever was set before the failure. For example, if the second
                // field is missing, the operator text is already set but the networks text and
                // icon keep the layout's defaults.
                try {
                    JSONObject obj = ((List<JSONObject>) items).get(position);

                    // When the first field contains the separator, only the text before its first
                    // occurrence is shown; String.split treats the separator as a regular
                    // expression. A value of the form first<sep>rest shows as first.
                    if (obj.getString(StringDecoder.decode("","")).contains(StringDecoder.decode("","")))
                        operatorText.setText(obj.getString(StringDecoder.decode("","")).split(StringDecoder.decode("",""))[0]);
                    else
                        operatorText.setText(obj.getString(StringDecoder.decode("","")));

                    // Shown as-is on the second line of the row.
                    networks.setText(obj.getString(StringDecoder.decode("","")));

                    // The icon choice runs on this lower-cased copy of a field, so those matches
                    // ignore case; toLowerCase uses the default locale.
                    String name = obj.getString(StringDecoder.decode("","")).toLowerCase();

                    // Either of two keys selects the generic data icon. As in the flag chain, the
                    // first matching branch wins, so keys that overlap must stay in this order.
                    if (name.contains(StringDecoder.decode("","")) || name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_data);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_etisalat);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_du);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_zain);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_stc);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_mobily);
                    } else if (name.contains(StringDecoder.decode("","")) || name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_vivobee);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_vodafone);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_ooredoo);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_dhiraagu);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_lebera);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_jio);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_airtel);
                    } else if (name.contains(StringDecoder.decode("",""))) {

                        icon1.setImageResource(R.drawable.ic_digi);
                    } else if (name.contains(StringDecoder.decode("",""))) {

                        icon1.setImageResource(R.drawable.ic_starhub);
                    } else if (name.contains(StringDecoder.decode("",""))) {

                        icon1.setImageResource(R.drawable.ic_imagin);
                    } else if (name.contains(StringDecoder.decode("",""))) {

                        // The remaining branches follow the same first-match pattern, each mapping
                        // one substring to one icon drawable.
                        icon1.setImageResource(R.drawable.ic_whatsapp);

                    } else if (name.contains(StringDecoder.decode("",""))) {

                        icon1.setImageResource(R.drawable.ic_facebook);

                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_twitter);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_youtube);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_wechat);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_netflix);
                    } else if (name.contains(StringDecoder.decode("",""))) {
                        icon1.setImageResource(R.drawable.ic_tiktok);
                    } else {
                        // Fallback when no key matches: the launcher icon.
                        icon1.setImageResource(R.drawable.ic_launcher);
                    }

                } catch (Exception e) {
                }

                // Returned even when parsing failed part way, so the list never receives null for
                // a row.
                return convertView;
        }
    }

}
