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

public class NetworkServerAdapter extends ArrayAdapter {

    public Object items;

    public Context context;
    // 0 = network list of JSONObject, 1 = server list of String[]
    public final int mode;

    public NetworkServerAdapter(Context ctx, List objects) {
        super(ctx, R.layout.network_item, objects);
        mode = 0;
        items = objects;
        context = ctx;
    }

    public NetworkServerAdapter(Context ctx, ArrayList objects) {
        super(ctx, R.layout.server_item, objects);
        mode = 1;
        items = objects;
        context = ctx;
    }

    @Override
    public int getCount() {
        switch (mode) {
            default:
                return super.getCount();
            case 0:
                return ((List<JSONObject>) items).size();
        }
    }

    @Override
    public int getPosition(Object item) {
        switch (mode) {
            default:
                return super.getPosition(item);
            case 0:
                return super.getPosition((JSONObject)item);
        }
    }

    @Override
    public Object getItem(int position) {
        switch (mode) {
            default:
                return (String[]) super.getItem(position);
            case 0:
                return (JSONObject) ((List<JSONObject>) items).get(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            default:
                return createView(position, parent);
            case 0:
                return createView(position, parent);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            default:
                return createView(position, parent);
            case 0:
                return createView(position, parent);
        }
    }

    public View createView(int Value, ViewGroup parent) {
        switch (mode) {
            default:
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());

                View view = layoutInflater.inflate(R.layout.server_item, parent, false);

                TextView txtServers = (TextView) view.findViewById(R.id.type);
                TextView txtExpiredDate = (TextView) view.findViewById(R.id.servers);
                TextView txtUsername = (TextView) view.findViewById(R.id.server_textview);
                ImageView icon = (ImageView) view.findViewById(R.id.server_icon);

                String[] user = (String[]) super.getItem(Value);

                String c = user[0].toUpperCase();


                        if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_kr);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_de);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ph);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_nl);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_fr);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ge);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_cr);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_cl);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_pl);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ru);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_tr);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (!c.contains(StringDecoder.decode("","")) && c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_se);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_it);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_id);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_my);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_th);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_vn);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_hk);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_tw);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_il);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ke);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_br);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ca);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_lv);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_au);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_la);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_cz);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_ro);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("","")) || c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_gb);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_bg);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("","")) || c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_sg);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_nf);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_us);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_jp);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_in);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_bd);
                            txtExpiredDate.setText(StringDecoder.decode("",""));
                        } else if (c.contains(StringDecoder.decode("",""))) {
                            icon.setImageResource(R.drawable.flag_sa);
                            txtExpiredDate.setText(StringDecoder.decode("",""));

                        } else {
                            icon.setImageResource(R.drawable.ic_launcher);
                            txtExpiredDate.setText(getContext().getString(R.string.app_name));
                        }
                txtUsername.setText(user[0]);

                if (c.contains(StringDecoder.decode("",""))) {
                    txtServers.setTextColor(Color.parseColor(StringDecoder.decode("","")));
                    txtServers.setText(StringDecoder.decode("",""));
                } else {
                    txtServers.setTextColor(getContext().getResources().getColor(R.color.green));
                    txtServers.setText(StringDecoder.decode("",""));
                }

                return view;
            case 0:
                LayoutInflater inflter = LayoutInflater.from(context);
                View convertView = inflter.inflate(R.layout.network_item, parent, false);
                TextView oprator = (TextView) convertView.findViewById(R.id.network_textview);
                TextView networks = (TextView) convertView.findViewById(R.id.networks);
                ImageView icon1 = (ImageView) convertView.findViewById(R.id.network_icon);

                try {
                    JSONObject obj = ((List<JSONObject>) items).get(Value);

                    if (obj.getString(StringDecoder.decode("","")).contains(StringDecoder.decode("","")))
                        oprator.setText(obj.getString(StringDecoder.decode("","")).split(StringDecoder.decode("",""))[0]);
                    else
                        oprator.setText(obj.getString(StringDecoder.decode("","")));

                    networks.setText(obj.getString(StringDecoder.decode("","")));

                    String name = obj.getString(StringDecoder.decode("","")).toLowerCase();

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
                        icon1.setImageResource(R.drawable.ic_launcher);
                    }

                } catch (Exception e) {
                }

                return convertView;
        }
    }

}
