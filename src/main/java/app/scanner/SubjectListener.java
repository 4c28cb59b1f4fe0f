/*
 * Receives SubjectInfo objects through onSubjectInfo, plus a separate onFinished signal that takes
 * no argument.
 */
package app.scanner;

import com.oplus.scanner.common.base.datas.SubjectInfo;

public interface SubjectListener {
    void onSubjectInfo(SubjectInfo subjectInfo);

    void onFinished();
}
