// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk.common;

import java.io.Serializable;

/** The current selection of every print setting and option, for the combination check (codes). */
public class ProhibitCombData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int InTray;
	public int BindingEdge_MFP;
	public int CENTERSTAPLE;
	public int Collate;
	public int ColorSetting;
	public int Copies;
	public int DPE_PageNumStartNum;
	public int DPE_PageNumStartPage;
	public int DevUserAuthentication;
	public int DoubleSides;
	public int HolePunch;
	public int JobOffset;
	public int Nup;
	public int Nup_op;
	public int OpHDD;
	public int OpInTrayDBUnit;
	public int OpInTrayUnit;
	public int OpOutTrayUnit;
	public int OpPunchKit;
	public int Orientation;
	public int OutputMethod;
	public int SelectColor;
	public int Staple;
	public int Staple_op;
	public int UserAuthentication_M;
}
