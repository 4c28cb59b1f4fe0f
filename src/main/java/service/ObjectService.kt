package service

import app.scanner.result.Nv21Data
import com.oplus.scanner.common.base.datas.SubjectInfo

/**
 * Preview-frame work of the Object tab that runs between two detections: the frame's sharpness,
 * and following the last detected subjects. Injected through ObjectRepository.
 */
interface ObjectService {

    /** Sharpness of the frame (higher is sharper); null when the frame can't be measured. */
    fun blurScore(frame: Nv21Data): Double?

    /** Remembers the subjects that detection found in the frame, as the start of tracking. */
    fun recordDetection(frame: Nv21Data, subjects: List<SubjectInfo>)

    /** The tracked subjects in this frame, given the device's motion speed; null when nothing is tracked. */
    fun track(frame: Nv21Data, speed: Double): List<SubjectInfo>?
}
