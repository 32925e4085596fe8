/*
 * Holds the flags the journal filter dialog edits; by default it shows everyone's entries.
 */
package com.draledor.mobile_and.dialogs;

public class JournalFilterState {
    public boolean entriesByMe = false;

    public boolean entriesByEveryone = true;

    public boolean flaggedOnly = false;

}
