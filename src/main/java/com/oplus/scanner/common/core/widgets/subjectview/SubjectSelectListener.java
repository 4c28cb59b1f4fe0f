/*
 * Single-method callback that receives the chosen SubjectInfo.
 */
package com.oplus.scanner.common.core.widgets.subjectview;

import com.oplus.scanner.common.base.datas.SubjectInfo;

public interface SubjectSelectListener {

    void onSubjectSelected(SubjectInfo selectedSubject);

}
