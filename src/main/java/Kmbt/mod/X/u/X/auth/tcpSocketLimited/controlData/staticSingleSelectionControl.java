/*
 * Holds a single-choice control whose options come from a map of selection entries keyed by ID,
 * and shows them in a Spinner. setData stores the current value, width, count and map. getView
 * fills the Spinner with each entry's name, in the map's iteration order, and preselects the entry
 * whose key equals value. view2Value maps the chosen name back to its entry's ID and stores it in
 * value, which getCLValue returns. The Spinner and text views are transient, so getView must run
 * before view2Value or enableControl.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;
import java.util.Map;

public class staticSingleSelectionControl implements IControlDetail, Serializable {

    /** 制御内容の値 */
    String value;
    
    /** 表示テキストの横幅 */
    int displayWidth;
    
    /** 選択項目数 */
    int selectionSize;
    
    /** 選択情報 */
    Map <String,selection> selsctionInfo;

	transient  TextView titleView;

	transient TextView messageView;

	transient Spinner spinner;
    
    private static final long serialVersionUID = 187265498714L;

    // **************************************************
    // getter/setter
    // **************************************************
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    // **************************************************
    // method
    // **************************************************

    /**
     * 制御値セット
     * 
     * @param valueMode
     *            制御値
     * @param displayWidth
     *            表示テキストの横幅
     * @param selectionSize
     *            選択肢の数
     * @param selsctionInfo
     *            選択肢情報
     */
    public void setData(String valueMode, int displayWidth, int selectionSize, Map <String,selection> selsctionInfo) {
        
    	value = valueMode;
    	
        this.displayWidth = displayWidth;
        
        this.selectionSize = selectionSize;
        
        this.selsctionInfo = selsctionInfo;
    }

    public View getView(Context context,String title, String message)
    {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //カスタムダイアログの設定
        LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.select_mfp_custom_static_single_selection, null);

        //タイトルとメッセージを設定
        titleView = (TextView) layout.findViewById(R.id.title);
        titleView.setText(title);
        messageView = (TextView)layout.findViewById(R.id.message);
        messageView.setText(message);

        spinner = (Spinner)layout.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.simple_spinner_item) ;


        // Adapter order follows the map's iteration order, so a HashMap gives no fixed order while
        // a LinkedHashMap keeps insertion order.
        for(Map.Entry<String, selection> selectionEntry : selsctionInfo.entrySet())
        {
        	adapter.add(selectionEntry.getValue().name) ;
        }
        spinner.setAdapter(adapter) ;
        spinner.setPrompt("") ;
        // value must be non-null here; an empty value or an ID missing from the map skips
        // setSelection and leaves the Spinner at its default position.
        if(!value.equals("") && selsctionInfo.containsKey(value)){
        	// getPosition returns the first item with that name, so two entries sharing a name
        	// both resolve to the earlier position.
        	int postion = adapter.getPosition(selsctionInfo.get(value).name) ;
        	spinner.setSelection(postion);
        }

        adapter.notifyDataSetChanged() ;

        return layout;
    }
    
    public String getMM(){
		return "" ;
	}

    public void view2Value() {
    	String selectName = (String)spinner.getSelectedItem() ;
    	// Scans every entry without stopping, so if several entries share the selected name, the
    	// last one in iteration order wins; if none match, value keeps its old ID.
    	for(Map.Entry<String,selection> entry:selsctionInfo.entrySet()){
    		if(entry.getValue().name.equals(selectName)){
    			value = entry.getValue().ID ;
    		}
    	}
    }

    public boolean setCopyValue(IControlDetail objCont){
		// The cast assumes objCont is a staticSingleSelectionControl; only the chosen ID is
		// copied, not the option map.
		value = ((staticSingleSelectionControl)objCont).getValue() ;
		return true ;
	}

	public String getCLValue(){
		return value ;
	}

	/**
	 * Lists each key with its entry's own debOut text; value and displayWidth are not printed.
	 */
	public String debOut(){
		StringBuilder sb = new StringBuilder();

		sb.append("\n" + "staticSingleSelectionControl");
		sb.append(" selection: ");
		for(Map.Entry<String,selection> entry:selsctionInfo.entrySet()){
			sb.append(" < ");
			sb.append(entry.getKey());
			sb.append(" : ");
			sb.append(entry.getValue().debOut());
			sb.append("> ");
		}
		return sb.substring(0);
	}

	public void enableControl(Context mContext, boolean flag) {
		titleView.setEnabled(flag) ;
		messageView.setEnabled(flag) ;
		spinner.setEnabled(flag) ;
		spinner.setFocusable(flag) ;
		spinner.setFocusableInTouchMode(flag) ;
	}

	public boolean checkInputValue(){
		return true ; //TODO チェックを挟む必要ある？
	}


}
