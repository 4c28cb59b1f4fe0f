package com.oplus.travelengine.common.entity

/** The kinds of action a notion may end in. */
enum class ActionType {
    OCAR_NAVI
}
