/*
 * Holds a connection path of up to three straight segments, from start through end and/or corner
 * to tail, and can draw it on a Canvas or measure its length. draw and getLength pick their
 * segments with the same three-way test, so the drawn lines and the measured length always agree.
 * The length is a sum of column and row differences (Manhattan distance), and isAtLeastAsLong and
 * isLongerThan compare paths by it. setStart keeps the passed object itself, while the copy
 * constructor and the other setters store clones.
 */
package com.calvenix.onet2;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ConnectPath {
	private GridPoint start;
	private GridPoint end;
	private GridPoint corner;
	private GridPoint tail;

	private int length;

	public ConnectPath() {
		start = new GridPoint();
		end = new GridPoint();
		corner = new GridPoint();
		tail = new GridPoint();
	}

	/**
	 * The length field is not copied; that causes no harm, because getLength recomputes it on
	 * every call.
	 */
	public ConnectPath(ConnectPath other) {
		this.start = other.getStart().clone();
		this.end = other.getEnd().clone();
		this.corner = other.getCorner().clone();
		this.tail = other.getTail().clone();
	}

	public GridPoint getStart() {
		return start;
	}


	public void draw(Canvas canvas, Paint paint) {
		// If start and tail each share a column or row with end, the path bends only at end, so
		// corner is left out.
		if ((start.col == end.col || start.row == end.row) && (tail.col == end.col || tail.row == end.row)) {
			// ignore corner
			canvas.drawLine(start.col, start.row, end.col, end.row, paint);
			canvas.drawLine(end.col, end.row, tail.col, tail.row, paint);
		} else if ((start.col == corner.col || start.row == corner.row) &&
				(tail.col == corner.col || tail.row == corner.row)) {
			// ignore end
			canvas.drawLine(start.col, start.row, corner.col, corner.row, paint);
			canvas.drawLine(corner.col, corner.row, tail.col, tail.row, paint);
		} else {
			// 有折角
			if (start.col == end.col || start.row == end.row) {
				// Here start lines up with end, so the segments run start, end, corner, tail.
				canvas.drawLine(start.col, start.row, end.col, end.row, paint);
				canvas.drawLine(end.col, end.row, corner.col, corner.row, paint);
				canvas.drawLine(corner.col, corner.row, tail.col, tail.row, paint);
			} else {
				// Otherwise three segments are drawn: start to corner, corner to end, and end to
				// tail.
				canvas.drawLine(start.col, start.row, corner.col, corner.row, paint);
				canvas.drawLine(end.col, end.row, corner.col, corner.row, paint);
				canvas.drawLine(end.col, end.row, tail.col, tail.row, paint);
			}
		}
	}

	public void setStart(GridPoint start) {
		this.start = start;
	}

	public void setEndAndCorner(GridPoint end, GridPoint corner) {
		this.end = end.clone();
		this.corner = corner.clone();
	}

	/**
	 * Unlike isLongerThan, equal lengths return true here.
	 */
	public boolean isAtLeastAsLong(ConnectPath other) {
		return this.getLength() >= other.getLength();
	}

	/**
	 * Strictly longer, so on equal lengths the caller keeps this path.
	 */
	public boolean isLongerThan(ConnectPath other) {
		return this.getLength() > other.getLength();
	}

	public GridPoint getEnd() {
		return end;
	}

	public void setTail(GridPoint tail) {
		this.tail = tail.clone();
	}

	public GridPoint getCorner() {
		return corner;
	}

	public GridPoint getTail() {
		return tail;
	}

	public int getLength() {
		// Example: with start (0,0), end (0,3) and tail (2,3), this first case applies, giving 3 +
		// 2 = 5.
		if ((start.col == end.col || start.row == end.row) && (tail.col == end.col || tail.row == end.row)) {
			// ignore corner
			length = Math.abs(end.col - start.col) +
					Math.abs(end.row - start.row) +
					Math.abs(tail.col - end.col) +
					Math.abs(tail.row - end.row);

		} else if ((start.col == corner.col || start.row == corner.row) &&
				(tail.col == corner.col || tail.row == corner.row)) {
			// ignore end
			length = Math.abs(corner.col - start.col) +
					Math.abs(corner.row - start.row) + 
					Math.abs(tail.col - corner.col) +
					Math.abs(tail.row - corner.row);
		} else {
			// 有折角
			if (start.col == end.col || start.row == end.row) {
				length = Math.abs(end.col - start.col) +
						Math.abs(end.row - start.row) +
						Math.abs(corner.col - end.col) +
						Math.abs(corner.row - end.row) +
						Math.abs(tail.col - corner.col) +
						Math.abs(tail.row - corner.row);
			} else {
				// The same segments as in draw's last branch: start to corner, corner to end, end
				// to tail.
				length = Math.abs(corner.col - start.col) +
						Math.abs(corner.row - start.row) +
						Math.abs(corner.col - end.col) +
						Math.abs(corner.row - end.row) + 
						Math.abs(tail.col - end.col) +
						Math.abs(tail.row - end.row);
			}
		}
		return length;
	}
}
