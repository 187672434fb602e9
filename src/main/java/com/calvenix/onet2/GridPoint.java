package com.calvenix.onet2;

public class GridPoint {
	public int col = 0;
	/**
	 * A new point starts at column 0, row 1.
	 */
	public int row = 1;
	
	public GridPoint() {
	}
	
	public GridPoint(int col, int row) {
		this.col = col;
		this.row = row;
	}
	
	// splits a flat cell index into column and row
	public GridPoint(int index) {
		// Inverse of index = row * idStride + col. For example, stride 10 and index 23 give col
		// 3, row 2.
		this.col = index % GamePlayView.idStride;
		this.row = index / GamePlayView.idStride;
	}
	
	public boolean isSamePosition(GridPoint p) {
		return this.col == p.col && this.row == p.row;
	}
	
	@Override
	public GridPoint clone() {
		return new GridPoint(this.col, this.row);
	}
}
