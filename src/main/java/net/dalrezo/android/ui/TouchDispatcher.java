/*
 * Maps Android touch events onto the panel's map of tracked positions, keyed by pointer id. Down,
 * up and cancel actions add, remove or clear entries. Then each pointer in the event that has an
 * entry gets coordinates scaled to panel space. The whole update holds the map's lock.
 */
package net.dalrezo.android.ui;

import android.view.MotionEvent;

import net.dalrezo.levels.PointerIndex;
import net.dalrezo.levels.Position;

class TouchDispatcher {

    public static void dispatchTouch(GamePanel source, MotionEvent event) {
        synchronized(source.pointers) {
            int rawAction = event.getAction();
            // Masking strips the pointer-index bits so multi-touch actions match their constants.
            int action = rawAction & MotionEvent.ACTION_MASK;
            // Only non-move actions change which pointers are tracked. The changed pointer's index
            // comes from the high action bits.
            if (action != MotionEvent.ACTION_MOVE) {

                // the status of touch has changed
                int id = PointerIndex.keyOf(event.getPointerId((rawAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT));
                switch (action) {

                    case MotionEvent.ACTION_CANCEL:

                        // release all pointers
                        source.pointer.setEnabled(false);
                        // Only the primary position is disabled; the others are just dropped from
                        // the map.
                        source.pointers.clear();
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:

                        // attach a pointer
                        Position position;
                        // The first finger reuses the panel's primary position object, so
                        // single-touch readers follow it.
                        if (source.pointers.isEmpty()) {
                            position = source.pointer;
                        } else {
                            position = new Position();
                        }
                        position.setEnabled(true);
                        source.pointers.put(id, position);
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // detach the pointer
                        position = (Position)source.pointers.get(id);
                        if (position != null) {
                            position.setEnabled(false);
                        }
                        // An up event for an untracked id leaves the map unchanged.
                        source.pointers.remove(id);
                        break;
                }
            }
            int pointerCount = event.getPointerCount();
            // Runs after the changes above, so a newly attached pointer gets coordinates from this
            // same event.
            for (int i = 0; i < pointerCount; i++) {

                // read the latest value of touch
                Integer id = PointerIndex.keyOf(event.getPointerId(i));
                Position position = (Position)source.pointers.get(id);
                if (position != null) {
                    position.setOffsetX(source.scaleX(event.getX(i)));
                    position.setOffsetY(source.scaleY(event.getY(i)));
                }
            }
        }
    }
}
