/*
 * Lets an implementer drop the item at a given adapter position.
 */
package com.siemens.components.ui.containers.interfaces;

public interface IRemoveFromAdapter {
        void removeItemFromAdapter(int position);

}
