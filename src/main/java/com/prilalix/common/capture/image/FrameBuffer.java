/*
 * A fixed ring of Bitmaps. add writes at writeIndex and take reads at readIndex, and both wrap
 * around. One slot always stays empty so that equal indices mean empty, which leaves room for
 * maxSize-1 items. locked is raised during each add or take for readers that poll isLocked.
 */
package com.prilalix.common.capture.image;

import android.graphics.Bitmap;

/**
 * 图片缓存
 * 
 */
public class FrameBuffer {
	private Bitmap[] buffer; //数组用来存放Bitmap
	private int readIndex;//读写指针
	private int writeIndex;
	int count;//记录当前容器内保存的Bitmap数目
	private volatile boolean locked;//写入或取出时锁定，读者此时不取帧

	// 构造函数，初始化容器的大小
	public FrameBuffer(int maxSize) {
		// maxSize must be at least 2: with 1 the buffer is both empty and full, and with 0
		// nextIndex divides by zero.
		buffer = new Bitmap[maxSize];
	}

	// 查找容器的下一个位置
	private int nextIndex(int i) {
		return (i + 1) % buffer.length;
	}

	// 获取容器中存放的Bitmap数目
	public int size() {
		return count;
	}

	// 向容器中添加Bitmap，如果容器已满，则不添加
	public void add(Bitmap item) {
		// When full, the item is dropped without notice; maxSize 3 holds two.
		if (!isFull()) {
			locked = true;
			count++;
			buffer[writeIndex] = item;
			writeIndex = nextIndex(writeIndex);
			locked = false;
		}

	}

	// 从容器中把Bitmap取出，如果容器为空，则返回null
	public Bitmap take() {
		Bitmap item = null;
		if (!isEmpty()) {
			locked = true;
			item = buffer[readIndex];
			count--;
			readIndex = nextIndex(readIndex);
			locked = false;
		}
		return item;
	}

	// 正在写入或取出时为true
	public boolean isLocked() {
		return locked;
	}

	// 判断容器是否为空
	public boolean isEmpty() {
		return readIndex == writeIndex;
	}

	// 判断容器是否已满
	//还有一个个剩余的空位，不能让writeIndex的值和readIndex相等
	public boolean isFull() {
		return nextIndex(writeIndex) == readIndex;
	}

	// 把容器内的Bitmap转换成数组，容器为空时返回null
	public Bitmap[] toArray() {
		Bitmap[] b = null;
		if (!isEmpty()) {
			b = new Bitmap[count];
			int c = 0;
			// Copies oldest first, walking exactly count slots.
			for (int i = readIndex; i != writeIndex; i = nextIndex(i)) {
				b[c] = buffer[i];
				c++;
			}
		}
		return b;
	}

	// 回收容器内所有的Bitmap
	public void recycleAll() {
		if (buffer == null)
			return;
		int i = readIndex;
		int c = 0;
		while (i != writeIndex) {
			// Recycles oldest first and nulls each slot so a recycled Bitmap is never handed out
			// again.
			buffer[i].recycle();
			buffer[i] = null;
			i = nextIndex(i);
			c++;
		}
		readIndex = writeIndex;
		count = 0;
	}
}
