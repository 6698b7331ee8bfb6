/*
 * Binds a list of StructXmlParam settings to rows of an Android AdapterView. getView picks a row
 * layout from each item's XML value. A null value dispatches on the item's numeric type. A value
 * of the form TAG|value, where TAG may carry comma-separated extras, dispatches on the first TAG
 * token through a one-row or two-row renderer. Rendering writes a type code back onto the item
 * with setType, and for TYP also a selected position, so the list is mutable state shared with its
 * owner. Switch, button and arrow actions go to the CallBackListener as a CMD_ constant, the row
 * position and an optional string.
 */
package com.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.R;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.AlarmUtil;
import com.util.StringUtil;
import com.util.XmlDevice;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

/**
 * The constructor keeps the caller's list reference rather than a copy, so items added, removed or
 * edited by the owner are read on the next getView, and type codes written here are visible to the
 * owner.
 */
public class AdapterXmlParam extends BaseAdapter {

    // commands passed to the callback listener
    public static final int CMD_SLBUTTON = 0;
    /**
     * Values of the first argument to onVideoCallBack. CMD_SLBUTTON carries the row position plus
     * "T"/"F" from a type 14 or 12 switch, or "BOL|T"/"BOL|F" from a BOL row.
     * CMD_LAYOUT_BUTTON_CLICK always sends position 0 and null. CMD_CLICK_ADD, CMD_CLICK_INFO and
     * CMD_CLICK_NEXT send the row position and null.
     */
    public static final int CMD_LAYOUT_BUTTON_CLICK = 1;
    public static final int CMD_CLICK_ADD = 2;
    public static final int CMD_CLICK_INFO = 3;
    public static final int CMD_CLICK_NEXT = 4;

    /**
     * Indexed directly by the adapter position in every render path, so its size must match
     * getCount at the time the list view asks for a row.
     */
    private List<StructXmlParam> m_listXmlParam;
    private LayoutInflater m_inflater;
    private Context m_context;
    private CallBackListener m_callBackListener;

    /**
     * When false, most simple-edit rows hide their iv_next arrow. NEA and HMA rows hide it
     * whatever this flag says, and full-display, two-row and switch rows do not read it.
     */
    private boolean m_bIsEditMode = true;
    /**
     * Only read in one-row mode. It sends STR values to the full-text layout, and that check comes
     * before the type-25 STR check.
     */
    private boolean m_bIsDisplayFull = false;

    /**
     * Lets an S32 value take the numeric branch in both renderers. Otherwise S32 is handled only
     * by the generic fallback rows.
     */
    private boolean m_bIsNumberPage = false;

    /**
     * The inflater is created once here and reused for every row. Both display flags are reset,
     * while edit mode keeps its field default of true.
     */
    public AdapterXmlParam(Context m_context, List<StructXmlParam> listXmlParam) {
        super();
        this.m_context = m_context;
        this.m_inflater = LayoutInflater.from(this.m_context);
        this.m_listXmlParam = listXmlParam;
        this.m_bIsDisplayFull = false;
        this.m_bIsNumberPage = false;
    }

    /**
     * Read only during rendering. Rows already on screen change only when the list view asks for
     * them again.
     */
    public void setIsNumberPage(boolean bIsNumberPage) {
        this.m_bIsNumberPage = bIsNumberPage;
    }

    /**
     * This method does not call notifyDataSetChanged, so visible rows keep their arrow state until
     * they are rebuilt.
     */
    public void setContentEditMode(boolean bIsEditMode) {
        m_bIsEditMode = bIsEditMode;
    }

    @Override
    public int getCount() {
        return m_listXmlParam.size();
    }

    /**
     * Returns the position boxed as an Integer, not the list element. A caller that needs the
     * StructXmlParam must index its own list with the position.
     */
    @Override
    public Object getItem(int s32Position) {
        return s32Position;
    }

    @Override
    public long getItemId(int s32Position) {
        return s32Position;
    }

    /**
     * The listener may stay null. Every callback site checks for null first, so user actions are
     * then simply dropped.
     */
    public void setCallBackListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }

    public void setSelectors(String[] strArraySelector) {

    }

    /**
     * Affects only STR values rendered in one-row mode.
     */
    public void setTextDisplayFull(boolean bIsDisplayFull) {
        this.m_bIsDisplayFull = bIsDisplayFull;
    }

    /**
     * Builds a row in three ways: the null-value renderer, a one-row or two-row tag renderer, or
     * an inline fallback for values that split into more than two parts.
     */
    @Override
    public View getView(final int s32Position, View view, ViewGroup viewgroup) {

        // The type is read before rendering. The branches below may overwrite it with setType, so
        // a later call for the same position can see a different type. For non-null values it
        // matters only for the type-25 and type-31 checks.
        int s32Type = m_listXmlParam.get(s32Position).getType();

        // A null XML value means the row is driven entirely by the item's type and its own
        // getters, such as label maps, titles and switch status.
        if (m_listXmlParam.get(s32Position).getXmlVal() == null) {
            view = displayXmlValueEmptyType(s32Type, view, s32Position);
        } else {
            // XML value is A|B two parameter, A|B
            String[] arrayPara = m_listXmlParam.get(s32Position).getXmlVal()
                    .split("\\|");

            // String.split drops trailing empty strings, so "BOL|" yields one element and "A|B|C"
            // yields three. The renderers take a one-element array to mean a tag with no value and
            // leave the content text unset.
            if (arrayPara.length == 2 || arrayPara.length == 1) {
                // Display type 101 selects the two-row renderer, which stacks the title above the
                // value. Every other display type uses the one-row renderer.
                if (m_listXmlParam.get(s32Position).getDisplayType() == 101) {
                    // title and value on two rows
                    view = displayTwoParaTwoRow(arrayPara, s32Type, s32Position, view);
                } else {
                    view = displayTwoParaOneRow(arrayPara, s32Type, s32Position, view);

                }
            } else {
                // unexpected value format
                m_listXmlParam.get(s32Position).setType(1);

                // The three-part case shows only the option name. No value text is set, and the
                // item has been retyped to 1 just above.
                view = m_inflater
                        .inflate(R.layout.item_ma_simple_edit, null);

                TextView tvOption = (TextView) view.findViewById(R.id.tv_title);
                tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

                ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
                if (!m_bIsEditMode) {
                    iVNext.setVisibility(View.INVISIBLE);
                }

            }
        }

        return view;
    }

    /**
     * Used only by the two-row MAC branch, on the item's full XML value. It returns null for null
     * input. When the value does not split into exactly two parts, the input comes back unchanged.
     * Otherwise the text after "|" is returned, reformatted for HMA or MAC tags.
     */
    private String DataFormatConvert(String strInput) {

        if (strInput == null) {
            return null;
        }

        String strTemp = strInput;

        String[] arrayPara = strInput.split("\\|");
        // The tag is the first comma token of the part before "|". For example, "MAC,x|..." is
        // treated as MAC.
        if (arrayPara.length == 2) {

            strTemp = arrayPara[1];

            String strType;
            String[] strArrayType = arrayPara[0].split(",");

            strType = strArrayType[0];

            // An HMA value with exactly two dot parts becomes hour:minute, so "HMA|08.30" returns
            // "08:30". Any other dot count returns the raw value.
            if (strType.equals("HMA")) {
                if (arrayPara.length == 2) {
                    String[] arrayHm = arrayPara[1].split("\\.");
                    if (arrayHm.length == 2) {
                        strTemp = arrayHm[0] + ":" + arrayHm[1];
                    }
                }
            } else if (strType.equals("MAC")) {

                // Six dot-separated groups are joined with dashes, so "MAC|aa.bb.cc.dd.ee.ff"
                // returns "aa-bb-cc-dd-ee-ff". Any other group count returns the raw value after
                // "|".
                String[] arrayMac = arrayPara[1].split("\\.");

                if (arrayMac.length == 6) {
                    strTemp = arrayMac[0] + "-" + arrayMac[1] + "-" + arrayMac[2] + "-"
                            + arrayMac[3] + "-" + arrayMac[4] + "-" + arrayMac[5];
                }
            }
        }

        return strTemp;
    }

    /**
     * Apart from type 14 and type 19, every branch inflates a fresh layout and ignores the
     * recycled view. The final else retypes unknown types to 1 so they show as a plain titled row.
     */
    private View displayXmlValueEmptyType(int s32Type, View view, final int s32Position) {
        // XML value is null.
        if (s32Type == 4) {
            // Types 4 and 27 inflate static layouts with no per-item data bound.
            view = m_inflater
                    .inflate(R.layout.item_ma_empty, null);
        } else if (s32Type == 27) {
            view = m_inflater
                    .inflate(R.layout.item_ma_empty_with_para, null);
        } else if (s32Type == 16) {
            view = m_inflater
                    .inflate(R.layout.item_simple_text_button, null);

            TextView tvOption = (TextView) view.findViewById(R.id.tv_title);
            tvOption.setText(this.m_listXmlParam.get(s32Position).getOptionName());

            // set the click listener
            LinearLayout layoutButton = (LinearLayout) view.findViewById(R.id.layout_button);
            // This click always reports position 0 rather than the row position.
            layoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
                    }
                }
            });
        } else if (s32Type == 17) {
            view = m_inflater
                    .inflate(R.layout.item_simple_tips_head, null);
            TextView tvOption = (TextView) view.findViewById(R.id.tv_name);
            tvOption.setText(this.m_listXmlParam.get(s32Position).getOptionName());
        } else if (s32Type == 14
                || s32Type == 12) {
            // Type 14 reuses a recycled view and reads its tag as a SwitchViewCache, so reuse
            // assumes the view was built by this branch. Type 12 always inflates a fresh view and
            // hides the title.
            SwitchViewCache holder;
            if (s32Type == 12
                    || view == null) {
                view = m_inflater
                        .inflate(R.layout.item_setting_smart_switch, null);
                holder = new SwitchViewCache(view);
                view.setTag(holder);
            } else {
                holder = (SwitchViewCache) view.getTag();
            }
            TextView tvTitle = holder.getTitleView();
            tvTitle.setText(this.m_listXmlParam.get(s32Position).getOptionName());
            if (s32Type == 12) {
                tvTitle.setVisibility(View.GONE);
            }

            // here need to process the switch status
            String strXmlVal = this.m_listXmlParam.get(s32Position)
                    .getSwitchStatusXmlVal();
            // The status defaults to 0. If getLabelResult fails or its text is not an integer, the
            // exception is printed and the row shows as off and unchecked.
            int s32Status = 0;
            try {
                String strVal = XmlDevice.getLabelResult(strXmlVal);
                s32Status = Integer.parseInt(strVal);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageView ivStatus = holder.getStatusView();
            // Status 2 shows the unknown icon and status 1 the on icon. Statuses 0 and 3, and any
            // other value, show the off icon.
            switch (s32Status) {
                case 2:
                    ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
                    break;
                case 1:
                    ivStatus.setImageResource(R.drawable.device_colorlight_on);
                    break;
                case 0:
                    ivStatus.setImageResource(R.drawable.device_colorlight_off);
                    break;
                case 3:
                    ivStatus.setImageResource(R.drawable.device_colorlight_off);
                    break;
                default:
                    ivStatus.setImageResource(R.drawable.device_colorlight_off);
                    break;
            }

            // for unregister, need to display tips
            // all unregister
            SlipButton slipBtn = holder.getButtonView();
            // The switch is checked only for status 1. Status 2 (unknown) and status 3 are
            // unchecked.
            slipBtn.setCheck(s32Status == 1);
            // The position goes in the tag and the listener reads it back. A recycled switch is
            // re-tagged on each bind, so a toggle reports the row it currently shows.
            slipBtn.setTag(s32Position);
            slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void OnChanged(View view, boolean bIsChecked) {
                    // The item's enable flag is updated before the callback fires, so the listener
                    // can read the new state from the list.
                    int s32Pos = (Integer) view.getTag();
                    m_listXmlParam.get(s32Pos).setBtnEnable(bIsChecked);
                    if (bIsChecked) {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON, s32Pos, "T");
                        }
                    } else {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON, s32Pos, "F");
                        }
                    }
                }
            });

            TextView tvStatus = holder.getStatusTextView();
            // Status 3 replaces the switch with the all_unregister text. Every other status shows
            // the switch and hides the text, so a recycled view gets both visibilities reset.
            if (s32Status == 3) {
                tvStatus.setText(m_context.getString(R.string.all_unregister));
                tvStatus.setVisibility(View.VISIBLE);
                slipBtn.setVisibility(View.GONE);
            } else {
                tvStatus.setVisibility(View.GONE);
                slipBtn.setVisibility(View.VISIBLE);
            }

        } else if (s32Type == 19) {

            ViewCacheLog viewCache;
            // Log rows reuse any recycled view and read its tag as a ViewCacheLog, so the recycled
            // view must have come from this branch.
            if (view == null) {
                view = m_inflater
                        .inflate(R.layout.item_system_logs, null);

                viewCache = new ViewCacheLog(view);
                view.setTag(viewCache);
            } else {
                viewCache = (ViewCacheLog) view.getTag();
            }
            HashMap<String, String> hashMap = m_listXmlParam.get(s32Position)
                    .getMapLabel();
            TextView tvLogId = viewCache.getLogIdView();
            // The index shown is one-based, so position 0 shows "1".
            tvLogId.setText(String.valueOf(s32Position + 1));

            TextView tvLogTime = viewCache.getLogTimeView();
            // Each field is written only when its key is in the label map. The time label's result
            // is passed through StringUtil.formatDateTime.
            if (hashMap.containsKey("Time")) {
                String strLabel = hashMap.get("Time");
                String strTime = StringUtil
                        .formatDateTime(XmlDevice.getLabelResult(strLabel));
                tvLogTime.setText(strTime);
            }

            TextView tvLogEvent = viewCache.getLogEventView();
            // Any exception while mapping the event label through AlarmUtil shows the alarm_wrong
            // string instead.
            try {
                if (hashMap.containsKey("Event")) {
                    String strLabel = hashMap.get("Event");
                    tvLogEvent.setText(AlarmUtil
                            .getAlarmtString(XmlDevice.getLabelResult(strLabel)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));

            }

            TextView tvLogZone = viewCache.getLogZoneView();
            // The area label's result is shown as-is, without formatting.
            if (hashMap.containsKey("Area")) {
                String strLabel = hashMap.get("Area");
                String strZone = XmlDevice.getLabelResult(strLabel);
                tvLogZone.setText(strZone);
            }

        } else if (s32Type == 20) {
            // numbered item with two title/content pairs
            view = m_inflater
                    .inflate(R.layout.item_ma_pair_text, null);

            TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            TextView tvTitleSub = (TextView) view.findViewById(R.id.tv_title_download);
            TextView tvContentSub = (TextView) view.findViewById(R.id.tv_content_sub);

            // One-based row number, as in log rows. Both content fields pass through
            // getLabelResult, while both titles are shown raw.
            tvNum.setText(String.valueOf(s32Position + 1));

            tvTitle.setText(this.m_listXmlParam.get(s32Position).getTitle());
            tvContent.setText(XmlDevice.getLabelResult(this.m_listXmlParam.get(
                    s32Position).getContent()));

            tvTitleSub.setText(this.m_listXmlParam.get(s32Position).getTitle2());
            tvContentSub.setText(XmlDevice.getLabelResult(this.m_listXmlParam.get(
                    s32Position).getContent2()));

        } else if (s32Type == 26) {
            view = m_inflater
                    .inflate(R.layout.item_ma_search_dev, null);
            // Device search row. Did and Ip are each shown only when their key exists in the label
            // map, using getStrResult rather than getLabelResult.
            TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
            TextView tv_did = (TextView) view.findViewById(R.id.tv_did);
            HashMap<String, String> hashMap = m_listXmlParam.get(s32Position)
                    .getMapLabel();
            if (hashMap.containsKey("Did")) {
                String strLabel = hashMap.get("Did");
                String strDid = XmlDevice.getStrResult(strLabel);
                tv_did.setText(strDid);
            }
            if (hashMap.containsKey("Ip")) {
                String strLabel = hashMap.get("Ip");
                String strIp = XmlDevice.getStrResult(strLabel);
                tvIp.setText(strIp);
            }
            Button btnInfo = (Button) view.findViewById(R.id.btn_info);
            // The button and the whole info layout both report CMD_CLICK_INFO with the position
            // stored in their tag.
            btnInfo.setTag(s32Position);
            btnInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, pos, null);
                    }
                }
            });
            LinearLayout layoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);
            layoutInfo.setTag(s32Position);
            layoutInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, pos, null);
                    }
                }
            });
        } else if (s32Type == 22) {
            view = m_inflater
                    .inflate(R.layout.item_video_ch, null);
            TextView tv_ch = (TextView) view.findViewById(R.id.tv_ch);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_ip = (TextView) view.findViewById(R.id.tv_ip);
            ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
            LinearLayout layout_ip = (LinearLayout) view.findViewById(R.id.layout_ip);
            HashMap<String, String> m_hmLabel = m_listXmlParam.get(s32Position).getMapLabel();
            if (m_hmLabel.containsKey("Ch") && m_hmLabel.get("Ch") != null) {
                // The Ch value is shown plus one, so channel 0 displays as "1".
                int s32ChShow = XmlDevice.getS32Value(m_hmLabel.get("Ch")) + 1;
                tv_ch.setText(s32ChShow + "");
            }
            if (m_hmLabel.containsKey("Name") && m_hmLabel.get("Name") != null) {
                tv_name.setText((XmlDevice.getStrResult(m_hmLabel.get("Name"))));
            }
            if (m_hmLabel.containsKey("Mode") && m_hmLabel.get("Mode") != null) {
                // Mode 1 shows the next arrow and the IP only when an Ip label exists. Any other
                // mode hides the IP layout and the arrow. Without a Mode label, the layout's own
                // defaults stay.
                int chType = XmlDevice.getS32Value(m_hmLabel.get("Mode"));
                if (chType == 1) {
                    if (m_hmLabel.containsKey("Ip") && m_hmLabel.get("Ip") != null) {
                        iVNext.setVisibility(View.VISIBLE);
                        tv_ip.setText(XmlDevice.getStrResult(m_hmLabel.get("Ip")));
                    }
                } else {
                    layout_ip.setVisibility(View.INVISIBLE);
                    iVNext.setVisibility(View.INVISIBLE);
                }

            }
        } else if (s32Type == 23) {
            view = m_inflater
                    .inflate(R.layout.item_ma_string_with_add, null);
            TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
            // The content is shown raw, and the add button reports CMD_CLICK_ADD with the position
            // from its tag.
            tvIp.setText(m_listXmlParam.get(s32Position).getContent());

            Button btnAdd = (Button) view.findViewById(R.id.btn_add);
            btnAdd.setTag(s32Position);
            btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(CMD_CLICK_ADD, pos, null);
                    }
                }
            });
        } else if (s32Type == 24) {

            // Three columns: the title, then content and content2 shown raw.
            view = m_inflater
                    .inflate(R.layout.item_content_three_column, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv1);
            TextView tvContent = (TextView) view.findViewById(R.id.tv2);
            TextView tvContent2 = (TextView) view.findViewById(R.id.tv3);
            tvTitle.setText(m_listXmlParam.get(s32Position).getTitle());
            tvContent.setText(m_listXmlParam.get(s32Position).getContent());
            tvContent2.setText(m_listXmlParam.get(s32Position).getContent2());

        } else {
            // unknown type, show as a simple text item
            m_listXmlParam.get(s32Position).setType(1);


            view = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) view.findViewById(R.id.tv_title);
            ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                iVNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());
        }

        return view;
    }

    /**
     * One-row renderer. It is an if/else chain on the value's tag, and each branch inflates its
     * own layout, binds option name and value, and records a type code. Order matters where
     * conditions overlap: STR is tested once with the full-display flag and once with type 25, and
     * S32 only on a number page. Anything unmatched reaches the generic row at the end. The
     * recycled view argument is always replaced.
     */
    private View displayTwoParaOneRow(String[] arrayPara, int s32Type, final int s32Position,
                                      View view) {
        View viewTemp = view;
        // Only the first comma token of the part before "|" picks the branch.
        String strType = arrayPara[0];
        String[] strArrayType = strType.split(",");

        strType = strArrayType[0];

        // MAC here shows the raw value. The dash formatting of DataFormatConvert is used only by
        // the two-row renderer.
        if (strType.equals("MAC")) {
            m_listXmlParam.get(s32Position).setType(1);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView iVNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                iVNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }
        } else if (strType.equals("BOL")) {

            // here set the switch button
            m_listXmlParam.get(s32Position).setType(2);

            // BOL rows become type 2 with a slide switch. The switch is checked only when the
            // value is exactly "T", so "BOL" with no value leaves the layout's default state.
            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_enable_slide, null);

            TextView tvTitle = (TextView) viewTemp.findViewById(R.id.tv_item_title);
            tvTitle.setText(m_listXmlParam.get(s32Position).getOptionName());

            SlipButton slipBtn = (SlipButton) viewTemp.findViewById(R.id.sbtn_zone_bypass);

            if (arrayPara.length == 2) {
                slipBtn.setCheck(arrayPara[1].equals("T"));
            }

            slipBtn.setTag(s32Position);
            // Unlike the type 14 switch, this listener does not write to the item. It only reports
            // "BOL|T" or "BOL|F" with the tagged position.
            slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void OnChanged(View view, boolean isChecked) {
                    int pos = (Integer) view.getTag();
                    if (isChecked) {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|T");
                        }
                    } else {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON,
                                    pos, "BOL|F");
                        }
                    }
                }
            });

        } else if (strType.equals("NEA")) {

            // NEA rows get type 7, and their arrow is hidden whatever the edit mode.
            m_listXmlParam.get(s32Position).setType(7);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);
            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }

            viewTemp.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
        } else if (strType.equals("PWD")) {
            // PWD rows give the content TextView a text password input type, so the value is drawn
            // masked.
            m_listXmlParam.get(s32Position).setType(1);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView iVNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                iVNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }

            // set the password display
            tvData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (strType.equals("TYP")) {

            // TYP rows get type 3 and show one of the item's selector names, picked by the numeric
            // value.
            m_listXmlParam.get(s32Position).setType(3);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewTemp.findViewById(R.id.iv_next);

            if (!m_bIsEditMode) {
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            // The index stays 0 when there is no value or when parseInt throws
            // NumberFormatException.
            int s32Index = 0;
            try {
                if (arrayPara.length == 2) {
                    s32Index = Integer.parseInt(arrayPara[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // An in-range index shows that name and stores it as the selection. For example,
            // "TYP|2" with three names shows the third. "TYP|5" with three names falls to the else
            // below, which shows the first name and stores 0.
            if (m_listXmlParam.get(s32Position).getSelectorNames() != null
                    && s32Index < m_listXmlParam.get(s32Position)
                    .getSelectorNames().length) {
                tvData.setText(m_listXmlParam.get(s32Position)
                        .getSelectorNames()[s32Index]);
                m_listXmlParam.get(s32Position).setSelPosition(
                        s32Index);
            } else {
                // drop the fault
                // only select the first one
                if (m_listXmlParam.get(s32Position).getSelectorNames() != null
                        && m_listXmlParam.get(s32Position).getSelectorNames().length > 0) {
                    tvData.setText(m_listXmlParam.get(s32Position)
                            .getSelectorNames()[0]);
                }
                // Position 0 is stored even when there are no selector names, though no text is
                // set then.
                m_listXmlParam.get(s32Position).setSelPosition(0);
            }

        } else if (strType.equals("ENU")) {

            // ENU rows get type 30. The whole XML value, not just the part after "|", is passed to
            // the XmlDevice enum helpers.
            m_listXmlParam.get(s32Position).setType(30);
            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewTemp.findViewById(R.id.iv_next);

            if (!m_bIsEditMode) {
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            String xmlVal = m_listXmlParam.get(s32Position).getXmlVal();

            String[] mContentArray = XmlDevice.getEnumResultArray(xmlVal);
            int mSelectedPos = XmlDevice.getEnumSelectPos(xmlVal);


            // Text is set only when the selected position is within [0, length). Otherwise the
            // content keeps the layout's default.
            if (mContentArray != null && mSelectedPos < mContentArray.length && mSelectedPos >= 0) {
                tvData.setText(mContentArray[mSelectedPos]);
            }

        } else if (strType.equals("DTA")) {
            // DTA rows get type 15 and use the full-display layout, with the value passed through
            // StringUtil.formatDateTime.
            m_listXmlParam.get(s32Position).setType(15);
            viewTemp = m_inflater
                    .inflate(R.layout.item_simple_text_full_display, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                String strTime = StringUtil
                        .formatDateTime(arrayPara[1]);
                tvData.setText(strTime);
            }
        } else if (strType.equals("S32") && m_bIsNumberPage || strType.equals("NUM")) {

            // The condition groups as (S32 and number page) or NUM, so NUM qualifies on any page.
            m_listXmlParam.get(s32Position).setType(1);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView ivNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());
            if (arrayPara.length == 2) {
                // With scaling on, the integer is split into quotient and remainder. A value of
                // 256 with scale 10 shows "25.6".
                if (m_listXmlParam.get(s32Position).isNumScale()) {
                    int s32Scale = m_listXmlParam.get(s32Position).getNumScale();
                    int s32Para = Integer.parseInt(arrayPara[1]);
                    String strTemp = String.valueOf(s32Para / s32Scale)
                            + "." + String.valueOf(s32Para % s32Scale);
                    tvData.setText(strTemp);
                } else {
                    tvData.setText(arrayPara[1]);
                }
            }
        } else if (strType.equals("HMA")) {
            // HMA rows get type 18, show the raw value after "|", and always hide the arrow.
            m_listXmlParam.get(s32Position).setType(18);
            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView iVNext = (ImageView) viewTemp.findViewById(R.id.iv_next);

            iVNext.setVisibility(View.INVISIBLE);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }
        } else if (strType.equals("STR") && m_bIsDisplayFull) {
            // Takes STR only when full display is on, and retypes it to 1. In that mode a type-25
            // STR item also lands here, never in the type-25 branch below.
            m_listXmlParam.get(s32Position).setType(1);
            viewTemp = m_inflater
                    .inflate(R.layout.item_simple_text_full_display, null);

            TextView tvTitle = (TextView) viewTemp.findViewById(R.id.tv_title);
            tvTitle.setText(m_listXmlParam.get(s32Position).getOptionName());
            TextView tvContent = (TextView) viewTemp.findViewById(R.id.tv_content);
            if (arrayPara.length == 2) {
                tvContent.setText(arrayPara[1]);
            }
        } else if (strType.equals("UTF")) {

            // UTF rows pass the value and the charset name "UTF-8" to
            // StringUtil.HexStringToFormatCode and show the result.
            m_listXmlParam.get(s32Position).setType(1);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView iVNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                iVNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
                tvData.setText(decodeStr);
            }
        } else if (strType.equals("GBA")) {

            // GBA rows work like UTF but pass the charset name "GB2312".
            m_listXmlParam.get(s32Position).setType(1);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView iVNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                iVNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "GB2312");
                tvData.setText(decodeStr);
            }
        } else if (strType.equals("STR") && s32Type == 25) {
            // No setType call here, so a type-25 item keeps type 25 and reaches this branch again
            // on later redraws. The title is hidden and only the value is shown.
            viewTemp = m_inflater
                    .inflate(R.layout.item_simple_text_full_display, null);

            TextView tvTitle = (TextView) viewTemp.findViewById(R.id.tv_title);
            tvTitle.setVisibility(View.GONE);

            TextView tvContent = (TextView) viewTemp.findViewById(R.id.tv_content);

            if (arrayPara.length == 2) {
                tvContent.setText(arrayPara[1]);
            }
        } else if (strType.equals("BIT")) {

            // BIT rows get type 21, show only the option name, and hide and clear the content
            // text.
            m_listXmlParam.get(s32Position).setType(21);

            viewTemp = m_inflater.inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView iVNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                iVNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            tvData.setVisibility(View.GONE);
            tvData.setText("");

        } else {

            // Tags not matched above are shown raw as a simple row of type 1. This includes S32
            // off a number page and STR without full display or type 25. A Wi-Fi SSID row (type
            // 31) keeps its type: its next arrow asks for the list of networks.
            if (s32Type != 31) {
                m_listXmlParam.get(s32Position).setType(1);
            }

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
            TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

            ImageView ivNext = (ImageView) viewTemp.findViewById(R.id.iv_next);

            if (!m_bIsEditMode) {
                ivNext.setVisibility(View.INVISIBLE);
            }
            // The click reports the final s32Position captured when the row was built, not a tag,
            // which holds because this branch always inflates a new view.
            if (s32Type == 31) {
                ivNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_CLICK_NEXT, s32Position, null);
                        }
                    }
                });
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            // The generic row shows whatever follows "|" without conversion.
            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }

        }

        return viewTemp;
    }

    /**
     * Two-row renderer for display type 101. It inflates the stacked title/value layout once, then
     * fills it per tag. The tag set differs from the one-row renderer: it handles DAT, has no ENU,
     * STR or type-31 handling, and shows BOL as yes/no text.
     */
    private View displayTwoParaTwoRow(String[] arrayPara, int s32Type, final int s32Position,
                                      View view) {
        View viewTemp = view;
        String strType = arrayPara[0];
        String[] strArrayType = strType.split(",");
        strType = strArrayType[0];

        // The recycled view is always replaced, and the title and content views are looked up from
        // this layout before branching.
        viewTemp = m_inflater
                .inflate(R.layout.item_two_row_text, null);

        TextView tvOption = (TextView) viewTemp.findViewById(R.id.tv_title);
        TextView tvData = (TextView) viewTemp.findViewById(R.id.tv_content);

        if (strType.equals("MAC")) {
            m_listXmlParam.get(s32Position).setType(1);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());
            if (arrayPara.length == 2) {
                // The full XML value, not the split part, goes through DataFormatConvert. For
                // example, "MAC|aa.bb.cc.dd.ee.ff" shows "aa-bb-cc-dd-ee-ff".
                tvData.setText(DataFormatConvert(m_listXmlParam.get(s32Position).getXmlVal()));
            }
        } else if (strType.equals("BOL")) {

            // BOL shows all_yes for "T" and all_no for any other value. It does not call setType,
            // so the item keeps its current type.
            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());
            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1].equals("T") ? m_context
                        .getString(R.string.all_yes) : m_context
                        .getString(R.string.all_no));
            }

        } else if (strType.equals("NEA")) {

            m_listXmlParam.get(s32Position).setType(7);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }
        } else if (strType.equals("PWD")) {
            m_listXmlParam.get(s32Position).setType(1);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);

            }
            // set the password input type
            tvData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (strType.equals("TYP")) {

            // TYP works as in one-row mode, with one difference: an out-of-range index leaves the
            // content unset and the stored selection unchanged.
            m_listXmlParam.get(s32Position).setType(3);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            int s32Index = 0;
            try {
                if (arrayPara.length == 2) {
                    s32Index = Integer.parseInt(arrayPara[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                s32Index = 0;
            }
            // For example, "TYP|1" with names {"a", "b"} shows "b" and stores 1, while "TYP|7"
            // changes nothing.
            if (m_listXmlParam.get(s32Position).getSelectorNames() != null
                    && s32Index < m_listXmlParam.get(s32Position)
                    .getSelectorNames().length) {
                tvData.setText(m_listXmlParam.get(s32Position)
                        .getSelectorNames()[s32Index]);
                m_listXmlParam.get(s32Position).setSelPosition(
                        s32Index);
            }

        } else if (strType.equals("DTA")) {
            m_listXmlParam.get(s32Position).setType(15);
            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());
            if (arrayPara.length == 2) {
                String strTime = StringUtil
                        .formatDateTime(arrayPara[1]);
                tvData.setText(strTime);
            }
        } else if (strType.equals("DAT")) {
            // DAT is accepted only in two-row mode and is treated exactly like DTA, including type
            // 15.
            m_listXmlParam.get(s32Position).setType(15);
            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                String strTime = StringUtil
                        .formatDateTime(arrayPara[1]);
                tvData.setText(strTime);
            }
        } else if (strType.equals("S32") && m_bIsNumberPage || strType.equals("NUM")) {

            // The same S32/NUM condition as in one-row mode, but here the value is shown raw with
            // no numeric scaling.
            m_listXmlParam.get(s32Position).setType(1);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }
        } else if (strType.equals("HMA")) {
            // HMA shows the raw value here as well, and type 18 is recorded.
            m_listXmlParam.get(s32Position).setType(18);
            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }
        } else if (strType.equals("BIT")) {

            // BIT hides and clears the content, as in one-row mode, and records type 21.
            m_listXmlParam.get(s32Position).setType(21);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());
            tvData.setVisibility(View.GONE);
            tvData.setText("");
        } else if (strType.equals("UTF")) {
            m_listXmlParam.get(s32Position).setType(1);

            // UTF and GBA return the simple-edit layout instead of the two-row one, so its iv_next
            // arrow can follow edit mode.
            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            ImageView iVNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                iVNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
                tvData.setText(decodeStr);
            }
        } else if (strType.equals("GBA")) {
            m_listXmlParam.get(s32Position).setType(1);

            viewTemp = m_inflater
                    .inflate(R.layout.item_ma_simple_edit, null);

            ImageView ivNext = (ImageView) viewTemp.findViewById(R.id.iv_next);
            if (!m_bIsEditMode) {
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "GB2312");
                tvData.setText(decodeStr);
            }
        } else {

            // Unmatched tags, including S32 off a number page and STR, are retyped to 1 and shown
            // raw.
            m_listXmlParam.get(s32Position).setType(1);

            tvOption.setText(m_listXmlParam.get(s32Position).getOptionName());

            if (arrayPara.length == 2) {
                tvData.setText(arrayPara[1]);
            }
        }


        return viewTemp;
    }

    /**
     * View holder stored as the tag of a switch row. Each getter looks up its child with
     * findViewById on first use and caches the result, so repeated binds of a recycled row skip
     * the lookups.
     */
    public class SwitchViewCache {

        private View viewBase;

        private TextView tvName;
        private TextView tvTips;

        private ImageView ivStatus;
        private SlipButton sbEnable;

        public SwitchViewCache(View view) {
            this.viewBase = view;
        }

        public TextView getStatusTextView() {
            if (this.tvTips == null) {
                this.tvTips = (TextView) viewBase.findViewById(R.id.tv_status);
            }

            return tvTips;
        }

        public TextView getTitleView() {
            if (this.tvName == null) {
                this.tvName = (TextView) viewBase.findViewById(R.id.tv_name);
            }

            return tvName;
        }

        public ImageView getStatusView() {
            if (this.ivStatus == null) {
                this.ivStatus = (ImageView) viewBase.findViewById(R.id.iv_status);
            }

            return ivStatus;
        }

        public SlipButton getButtonView() {
            if (this.sbEnable == null) {
                this.sbEnable = (SlipButton) viewBase.findViewById(R.id.sbtn_switch);
            }

            return sbEnable;
        }

    }

    /**
     * View holder for log rows, stored as the view tag. Each child view is looked up on first
     * access and cached for later binds of the same recycled view.
     */
    public class ViewCacheLog {

        private View viewBase;
        private TextView tvLogId;
        private TextView tvLogTime;
        private TextView tvLogEvent;
        private TextView tvLogZone;

        public ViewCacheLog(View view) {
            viewBase = view;
        }

        public TextView getLogIdView() {
            if (this.tvLogId == null) {
                this.tvLogId = (TextView) viewBase
                        .findViewById(R.id.tv_log_id);
            }

            return this.tvLogId;
        }

        public TextView getLogTimeView() {
            if (this.tvLogTime == null) {
                this.tvLogTime = (TextView) viewBase
                        .findViewById(R.id.tv_log_time);
            }

            return this.tvLogTime;
        }

        public TextView getLogEventView() {
            if (this.tvLogEvent == null) {
                this.tvLogEvent = (TextView) viewBase
                        .findViewById(R.id.tv_log_event);
            }

            return this.tvLogEvent;
        }

        public TextView getLogZoneView() {
            if (this.tvLogZone == null) {
                this.tvLogZone = (TextView) viewBase
                        .findViewById(R.id.tv_log_zone);
            }

            return this.tvLogZone;
        }

    }

}
