package net.dalrezo.android.ui;

import android.view.MotionEvent;

import net.dalrezo.levels.PointerIndex;
import net.dalrezo.levels.Position;

class TouchDispatcher {

    public static void dispatchTouch(GamePanel source, MotionEvent event) {
        // All map changes happen under the same lock as copyPointers, so a copy never sees a
        // half-applied event.
        synchronized(source.pointers) {
            int m = event.getAction();
            int action = m & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_MOVE) {

                // the status of touch has changed
                int id = PointerIndex.keyOf(event.getPointerId((m & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT));
                switch (action) {

                    case MotionEvent.ACTION_CANCEL:

                        // release all pointers
                        source.pointer.setEnabled(false);
                        // CANCEL drops every pointer at once, whichever pointer the event names.
                        source.pointers.clear();
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:

                        // attach a pointer
                        Position p1;
                        // The first finger down reuses source.pointer, so code that reads only the
                        // single pointer still follows the first touch. Later fingers get new
                        // Position objects.
                        if (source.pointers.isEmpty()) {
                            p1 = source.pointer;
                        } else {
                            p1 = new Position();
                        }
                        p1.setEnabled(true);
                        source.pointers.put(id, p1);
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // detach the pointer
                        p1 = (Position)source.pointers.get(id);
                        if (p1 != null) {
                            // The pointer is disabled before removal, so a reader still holding
                            // this Position sees it as released.
                            p1.setEnabled(false);
                        }
                        source.pointers.remove(id);
                        break;
                }
            }
            int size = event.getPointerCount();
            // Positions are refreshed for every pointer in the event, MOVE included. Ids never
            // registered through a DOWN are skipped.
            for (int i = 0; i < size; i++) {

                // read the latest value of touch
                Integer id = PointerIndex.keyOf(event.getPointerId(i));
                Position p1 = (Position)source.pointers.get(id);
                if (p1 != null) {
                    p1.setOffsetX(source.scaleX(event.getX(i)));
                    p1.setOffsetY(source.scaleY(event.getY(i)));
                }
            }
        }
    }
}
