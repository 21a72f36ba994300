package com.seltelor.lazymediadeluxe.ui.tv.loaders;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inserts rows into the adapter in the order given by rowIds. A new row goes right after the
 * nearest earlier row that is already shown.
 */
public class RowListManager {

    ArrayList<Long> rowIds;

    ArrayObjectAdapter rows;
    int insertPosition;

    public RowListManager(ArrayList<Long> rowIds, ArrayObjectAdapter rows) {
        this.rowIds = rowIds;
        this.rows = rows;
        insertPosition = 0;
    }

    public void setInsertPosition(int position) {
        this.insertPosition = position;
    }

    /**
     * A null row is ignored. A row already shown, at any position, has its items replaced rather
     * than appended.
     */
    public void addRow(ListRow row) {
        if (row != null) {
            int index = findRowPosition(row);
            if (index > 0 || indexOfRow(row.getId()) == 0) {
                // Строка уже была, заменяем содержимое существующего списка
                ListRow existsRow = (ListRow) rows.get(index);
                ArrayObjectAdapter existsAdapter = (ArrayObjectAdapter) existsRow.getAdapter();
                existsAdapter.clear();
                ArrayObjectAdapter addAdapter = (ArrayObjectAdapter) row.getAdapter();
                for (int i = 0; i < addAdapter.size(); i++) {
                    existsAdapter.add(addAdapter.get(i));
                }
            } else {
                // -1000 means an unknown id, so the row goes at the end. A negative index encodes
                // the position to insert at.
                if (index == -1000) {
                    // Строка добавляется в конец
                    rows.add(rows.size(), row);
                } else if (index == 0) {
                    // Строка добавляется в позицию вставки
                    rows.add(insertPosition, row);
                } else {
                    // Строка добавляется в определённое положение
                    rows.add(-index, row);
                }

            }
        }
    }

    /**
     * Like addRow, but an existing row's items are appended, not replaced. Index 0 counts as an
     * existing row only when this row is the one at position 0.
     */
    public synchronized void addOrMergeRow(ListRow row) {
        int index = findRowPosition(row);
        if (index >= 0) {
            if ((index != 0) || (indexOfRow(row.getId()) == 0)) {
                // Строка уже была, дополняем существующий список
                ListRow existsRow = (ListRow) rows.get(index);
                ArrayObjectAdapter existsAdapter = (ArrayObjectAdapter) existsRow.getAdapter();
                ArrayObjectAdapter addAdapter = (ArrayObjectAdapter) row.getAdapter();
                for (int i = 0; i < addAdapter.size(); i++) {
                    existsAdapter.add(addAdapter.get(i));
                }
            } else {
                rows.add(insertPosition, row);
            }
        } else {
            // Строка добавляется в конец
            if (index == -1000) {
                rows.add(rows.size(), row);
            } else {
                // Строка добавляется в определённое положение
                rows.add(-index, row);
            }
        }
    }

    /**
     * An empty incoming row removes the existing one. A row not yet shown goes through addRow,
     * even when empty.
     */
    public synchronized void updateRow(ListRow row) {
        int index = indexOfRow(row.getId());
        if (index >= 0) {
            // Строка уже была, обновляем данные существующего списка
            ListRow existsRow = (ListRow) rows.get(index);
            ArrayObjectAdapter existsAdapter = (ArrayObjectAdapter) existsRow.getAdapter();
            ArrayObjectAdapter addAdapter = (ArrayObjectAdapter) row.getAdapter();
            existsAdapter.clear();
            if (addAdapter.size() > 0) {
                for (int i = 0; i < addAdapter.size(); i++) {
                    existsAdapter.add(addAdapter.get(i));
                }
            } else {
                removeRow(row.getId());
            }
        } else {
            // Строки не было, добавляем
            addRow(row);
        }
    }

    public void removeRow(long rowid) {
        int index = indexOfRow(rowid);
        if (index > -1) {
            rows.remove(rows.get(index));
        }
    }

    /**
     * Returns an index of 0 or more for a shown row. It returns -(p+1) to insert after the earlier
     * row at p, 0 for a known id with no earlier row shown, and -1000 for an id not in rowIds.
     */
    public int findRowPosition(ListRow row) {
        Long rowId = row.getId();
        HashMap<Long, Integer> dependencies = new HashMap <>();
        for (int i = 0; i < rows.size(); i++) {
            if ((rows.get(i) instanceof ListRow)) {
                long id = ((ListRow) rows.get(i)).getId();
                // rowId is a boxed Long and is unboxed for this numeric compare.
                if (rowId == id) {
                    return i;
                }
                dependencies.put(id, i);
            }
        }
        if (rowIds != null) {
            for (int i = 0; i < rowIds.size(); i++) {
                if (rowIds.get(i).equals(rowId)) {
                    // Ищем ближайшую строку выше и выдаём её позицию в виде отрицательного значения на единичку больше, чтобы понимать, это позиция в списке или по зависимости
                    int pos = i;
                    // The walk starts at the row's own slot, which is not shown or it would have
                    // returned above. It then moves toward the front. Example: an earlier row at
                    // position 3 gives -4, and the new row is inserted at 4.
                    while (pos >= 0) {
                        long dependencyrow = rowIds.get(pos);
                        if (dependencies.containsKey(dependencyrow)) {
                            return - (dependencies.get(dependencyrow) + 1);
                        }
                        pos--;
                    }
                    return 0;
                }
            }
        }
        // Неизвестная строка
        return -1000;
    }

    /**
     * Returns -1 when no ListRow has this id. Non-ListRow entries are skipped but still counted in
     * positions.
     */
    public int indexOfRow(long rowid) {
        for (int i = 0; i < rows.size(); i++) {
            if ((rows.get(i) instanceof ListRow) && (rowid == ((ListRow) rows.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

}
