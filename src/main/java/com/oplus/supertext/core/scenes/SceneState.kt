package com.oplus.supertext.core.scenes

/**
 * Where the super text view runs: not yet set, over a still image (OStatic) or over the live
 * camera preview (Dynamic). The view takes the first state it is given.
 */
enum class SceneState {
    Uninitialized,
    OStatic,
    Dynamic
}
