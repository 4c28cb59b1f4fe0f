// Stand-in for Glide's Transition (Glide isn't served here): how a new resource replaces the old one. This replacement
// shows resources at once, so no transition is handed to targets.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
