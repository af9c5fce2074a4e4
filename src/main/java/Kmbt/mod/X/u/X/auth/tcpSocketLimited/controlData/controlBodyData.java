/*
 * Holds an ordered list of control entries and acts on them as one group. It builds the controls'
 * views into a caller's layout with separators between them. It can also seed each control from a
 * ScreenInfo list, matched either by position or, when any control ID is in a fixed set, by ID.
 * After editing, view2Value pulls typed input back into the controls, and getCustomizedLoginInfo
 * turns them into one ScreenInfo per control, in list order. setData must run before the methods
 * that walk the control list.
 */
package Kmbt.mod.X.u.X.auth.tcpSocketLimited.controlData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.sellalin.ineoprint.R;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.ScreenInfo;

public class controlBodyData implements Serializable{

    private static final long serialVersionUID = 187265498714L;
    int size;

    /**
     * List order sets the display order and, on the positional path, which screenInfo entry each
     * control receives.
     */
    ArrayList<controlInfo> control;
    /**
     * Copied unchanged into the CustomizedLoginInfo built by getCustomizedLoginInfo.
     */
    int lang;
    /**
     * If any control's ID is in this set, the three-argument getAllView matches screen values by
     * ID instead of by index.
     */
    private static final ArrayList<String> sIdArrayOfErie= new ArrayList<String>();
    static{
        sIdArrayOfErie.add( "BioGrpNo" );
        sIdArrayOfErie.add( "ExtSvrName" );
        sIdArrayOfErie.add( "PINCode" );
        sIdArrayOfErie.add( "PrjName" );
        sIdArrayOfErie.add( "PrjPass" );
        sIdArrayOfErie.add( "UsrName" );
        sIdArrayOfErie.add( "UsrPass" );
    }
    public void setLang(int lang){
        this.lang = lang;
    }

    /**
     * Keeps the given list reference itself, so later changes the caller makes to that list are
     * seen here.
     */
    public void setData(int  size, ArrayList<controlInfo> control){
        this.size = size;
        this.control =control;
    }



    /**
     * Skips controls whose getView returns null and returns the same parent it was given.
     */
    public View getAllView(final ViewGroup vParentLayout, final Context context){



        LayoutInflater vi =
                (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        int cntSize = control.size();
        for(int i = 0;i<cntSize ; i++){
            controlInfo cInfo = control.get(i);

            View v  = cInfo.getView(context);
            if(v!=null){

                vParentLayout.addView(v);

                // No separator follows the last index, so three shown controls give view,
                // separator, view, separator, view.
                if(i<cntSize-1){
                    LinearLayout sep = (LinearLayout)vi.inflate(R.layout.select_mfp_custom_separator, null);
                    vParentLayout.addView(sep);
                }
            }



        }
        return vParentLayout;
    }



    public View getAllView(final ViewGroup vParentLayout, final Context context, final ArrayList<ScreenInfo> screenInfo){


        LayoutInflater vi =
                (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        int cntSize = control.size();
        // Checked once for the whole list, so a single matching ID switches every control to
        // lookup by ID.
        boolean hasIdOfErie = hasControlIdOfErie();
        for(int i = 0;i<cntSize ; i++){
            controlInfo cInfo = control.get(i);

            View v = null;
            if(hasIdOfErie){
                v = getViewOnSomeErieId(context,i,screenInfo,cInfo);
            }else{
                v = getViewOnNoErieId( context, i, screenInfo, cInfo);
            }
            if(v!=null){

                vParentLayout.addView(v);

                if(i<cntSize-1){
                    LinearLayout sep = (LinearLayout)vi.inflate(R.layout.select_mfp_custom_separator, null);
                    vParentLayout.addView(sep);
                }
            }



        }


        return vParentLayout;
    }

    /**
     * Control i takes screenInfo[i]; with two screen entries and three controls, the third control
     * gets no view and is skipped.
     */
    private View getViewOnNoErieId(final Context context, int i, final ArrayList<ScreenInfo> screenInfo,
            controlInfo cInfo) {
        if(screenInfo.size() > i){
            return cInfo.getView(context, screenInfo.get(i).valueList);
        }else{
            return null;
        }
    }

    /**
     * The index still bounds which controls are shown, but values come from the entry with the
     * same ID; a control with no matching entry shows its default view.
     */
    private View getViewOnSomeErieId( final Context context, int i,
            final ArrayList<ScreenInfo> screenInfo, controlInfo cInfo ) {
        if(screenInfo.size() > i){
            ScreenInfo scInfo = getScreenInfoByControlId(cInfo, screenInfo) ;
            if(scInfo == null){
                return cInfo.getView(context);
            }
            return cInfo.getView(context, scInfo.valueList);
        }else{
            return null;
        }
    }

    /**
     * The first entry whose id equals the control ID wins; each item's id must be non-null because
     * equals is called on it.
     */
    private ScreenInfo getScreenInfoByControlId( controlInfo cInfo, ArrayList<ScreenInfo> screenInfo ) {
        ScreenInfo retval = null;
        for(ScreenInfo item : screenInfo){
            if(item.id.equals(cInfo.controlID )){
                retval = item;
                break;
            }
        }
        return retval;
    }

   private boolean hasControlIdOfErie() {
        int size = control.size();
        boolean retval = false;
        for ( int i = 0; i < size; i++ )
        {
            controlInfo cInfo = control.get( i );
            if(sIdArrayOfErie.contains( cInfo.controlID ))
            {
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Each control reads its own views, so the views must already have been built.
     */
    public void view2Value(){
        for(controlInfo cInfo :control){
            cInfo.view2Value();
        }
    }

    /**
     * Copies between every pair with equal ID and type, so a duplicate ID in data overwrites an
     * earlier match; unmatched controls keep their values, and the result is always true.
     */
    public boolean setCopyValue(controlBodyData data){
        for(controlInfo cInfoAfter :data.control){

            for(controlInfo cInfo :control){

                if(cInfoAfter.controlID.equals(cInfo.controlID )
                        && cInfoAfter.controlType == cInfo.controlType){
                    cInfo.cd.setCopyValue(cInfoAfter.cd);
                }
            }
        }
        return true;
    }

    /**
     * Produces exactly one entry per control in list order; a control that fails checkInputValue
     * adds null, so positions still line up with the control list.
     */
    public CustomizedLoginInfo getCustomizedLoginInfo(){
        CustomizedLoginInfo retval = new CustomizedLoginInfo();
        retval.screenInfo =new  ArrayList<ScreenInfo>();
        retval.lang = this.lang;
        for(controlInfo cInfo :control){
            ScreenInfo sInfo = new ScreenInfo();
            sInfo.id=cInfo.controlID;
            sInfo.controlType = convertControlType(cInfo.controlType);
            // Controls with usage 2 get no value list from here.
            if(cInfo.usage !=2){
                sInfo.valueList =(ArrayList<String>) cInfo.getCLValueList();
            }

            sInfo = cInfo.checkInputValue()?sInfo:null;
            retval.screenInfo.add(sInfo);
        }

        return retval;
    }

    // Known control types map to themselves; all others become type 1
    private int convertControlType(int i) {
        // Codes 2 to 6, 9 and 10 pass through, so 7, 8 and 11 all come out as 1.
        int retVal = 1;
        switch (i) {
            case 2:
                retVal = 2;
                break;
            case 3:
                retVal = 3;
                break;
            case 4:
                retVal = 4;
                break;
            case 5:
                retVal = 5;
                break;
            case 6:
                retVal = 6;
                break;
            case 9:
                retVal = 9;
                break;
            case 10:
                retVal = 10;
                break;
        }
        return retVal;
    }

    public void enableControl(Context mContext, boolean enable){

        int cntSize = control.size();
        for(int i = 0;i<cntSize ; i++){
            controlInfo cInfo = control.get(i);

            cInfo.enableControl(mContext, enable);
        }

    }
}
