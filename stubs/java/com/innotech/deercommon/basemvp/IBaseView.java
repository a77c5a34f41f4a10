// Stand-in for the maker's common library (com.innotech.deercommon, not served): a presenter's view.
package com.innotech.deercommon.basemvp;

public interface IBaseView {
}
