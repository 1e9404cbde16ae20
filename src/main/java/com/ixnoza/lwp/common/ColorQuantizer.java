/*
 * Reduces RGB byte data to a 256-entry palette using 256 neurons that learn from sampled pixels.
 * quantize runs the steps in their required order: learn, then unbias, then buildIndex, then
 * getColormap. findClosest maps a colour to a palette index and depends on buildIndex having run
 * first. pixels is read as consecutive three-byte pixels, and pixelCount acts as its length in
 * bytes.
 */
package com.ixnoza.lwp.common;

class ColorQuantizer
{
	protected byte[] pixels;
	protected int samplingFactor;
	protected int pixelCount;
	protected int alphaDecrement;
	
	protected int[][] neurons;
	protected int[] greenIndex = new int[256];
	protected int[] bias = new int[256];
	protected int[] frequency = new int[256];
	protected int[] radPower = new int[32];
	

	public byte[] quantize()
	{
		learn();
		unbias();
		buildIndex();
		return getColormap();
	}
	
	public ColorQuantizer(byte[] pixels, int pixelCount, int samplingFactor) 
	{
		this.pixels = pixels;
		this.pixelCount = pixelCount;
		this.samplingFactor = samplingFactor;
		neurons = new int[256][];
		for (int i = 0; i < 256; i++) 
		{
			neurons[i] = new int[4];
			int[] p = neurons[i];
			// Neurons start evenly spaced along the grey diagonal, in values scaled by 16: (i <<
			// 12) / 256 = i * 16, so neuron 255 starts at 4080 in every channel.
			p[0] = p[1] = p[2] = (i << 12) / 256;
			frequency[i] = 256;
			bias[i] = 0;
		}
	}

	public void unbias() 
	{
		for (int i = 0; i < 256; i++) 
		{
			neurons[i][0] >>= 4;
			neurons[i][1] >>= 4;
			neurons[i][2] >>= 4;
			neurons[i][3] = i;
		}
	}

	public byte[] getColormap() 
	{
		byte[] map = new byte[3 * 256];
		int[] index = new int[256];
		for (int i = 0; i < 256; i++)
			index[neurons[i][3]] = i;
		int k = 0;
		for (int i = 0; i < 256; i++) 
		{
			int j = index[i];
			map[k++] = (byte) (neurons[j][0]);
			map[k++] = (byte) (neurons[j][1]);
			map[k++] = (byte) (neurons[j][2]);
		}
		return map;
	}

	public void learn() 
	{
		if (pixelCount < 1509) 
			samplingFactor = 1;
		// alpha shrinks by 1/alphaDecrement at each decay step. For example, samplingFactor 10 gives
		// 3 / 3 + 30 = 33.
		alphaDecrement = ((samplingFactor - 1) / 3) + 30;
		int i;
		int rad = 32;
		int radius = 2048;
		int alpha = 1024;
		int counter = 0;

		byte[] p = pixels;
		int pix = 0;
		int lim = pixelCount;
		int samplePixels = pixelCount / (3 * samplingFactor);
		int delta = samplePixels / 100;

		int step;
		// Initialize radPower[] for neighbour adjustment
		for (i = 0; i < rad; i++)
			radPower[i] = (1024 - i * i) * 256 / 1024 * alpha;
		// The stride is three bytes times a prime (499, 491 or 487), chosen so that the prime does
		// not divide the length. Inputs shorter than 1509 bytes are walked pixel by pixel with
		// stride 3 and samplingFactor 1.
		if (pixelCount < 1509) 
			step = 3;
		else if (pixelCount % 499 != 0) 
			step = 1497;
		else if (pixelCount % 491 != 0)
			step = 1473;
		else if (pixelCount % 487 != 0) 
			step = 1461;
		else 
			step = 1509;
		
		while (counter < samplePixels) 
		{
			int rr = (p[pix + 0] & 0xff) << 4;
			int gg = (p[pix + 1] & 0xff) << 4;
			int bb = (p[pix + 2] & 0xff) << 4;
			int j = contest(rr, gg, bb);

			alterSingle(alpha, j, rr, gg, bb);
			if (rad != 0)
				alterNeighbors(rad, j, rr, gg, bb); 
			pix += step;
			if (pix >= lim)
				pix -= pixelCount;

			counter++;
			if (delta == 0)
				delta = 1;
			if (counter % delta == 0) 
			{
				alpha -= alpha / alphaDecrement;
				radius -= radius / 30;
				
				rad = radius >> 6;
				// radius starts at 2048, so rad starts at 32 and shrinks by 1/30 at each decay
				// step. Once rad reaches 1 or less, neighbours are no longer updated.
				if (rad <= 1) rad = 0;
				
				for (j = 0; j < rad; j++) 
					radPower[j] = alpha * ((rad * rad - j * j) * 256 / (rad * rad));
			}
		}
	}

	/**
	 * Moves the winning neuron toward the sample by alpha/1024 of the gap. alpha starts at 1024,
	 * so the first updates move the neuron onto the sample.
	 */
	protected void alterSingle(int alpha, int i, int b, int g, int r) 
	{
		neurons[i][0] -= alpha * (neurons[i][0] - b) / 1024;
		neurons[i][1] -= alpha * (neurons[i][1] - g) / 1024;
		neurons[i][2] -= alpha * (neurons[i][2] - r) / 1024;
	}

	/**
	 * Pulls neurons within rad slots on either side toward the sample, with weight radPower[m] /
	 * 262144 falling off as the distance m grows. At full alpha, radPower[0] = 256 * 1024 =
	 * 262144. lo and hi are clamped just outside 0..255.
	 */
	protected void alterNeighbors(int rad, int i, int b, int g, int r) 
	{
		int lo = i - rad;
		if (lo < -1) lo = -1;
		int hi = i + rad;
		if (hi > 256) hi = 256;

		int j = i + 1;
		int k = i - 1;
		int m = 1;
		while (j < hi || k > lo) 
		{
			int a = radPower[m++];
			int[] p;
			if (j < hi) 
			{
				p = neurons[j++];
				try 
				{
					p[0] -= a * (p[0] - b) / 262144;
					p[1] -= a * (p[1] - g) / 262144;
					p[2] -= a * (p[2] - r) / 262144;
				}
				catch (Exception e) {}
			}

			if (k > lo) 
			{
				p = neurons[k--];
				try 
				{
					p[0] -= a * (p[0] - b) / 262144;
					p[1] -= a * (p[1] - g) / 262144;
					p[2] -= a * (p[2] - r) / 262144;
				}
				catch (Exception e) {}

			}
		}
	}

	/**
	 * Distance is the sum of absolute channel differences, and the returned winner is the neuron
	 * with the smallest distance after bias >> 12 is subtracted. The unbiased nearest neuron gains
	 * 64 in frequency and loses 65536 in bias, so neurons that win often become less likely to win
	 * again.
	 */
	protected int contest(int b, int g, int r) 
	{
		int bestd = Integer.MAX_VALUE;
		int bestbiasd = bestd;
		int bestpos = -1;
		int bestbiaspos = bestpos;

		for (int i = 0; i < 256; i++) 
		{
			int[] n = neurons[i];
			int dist = n[0] - b;
			if (dist < 0) 
				dist = -dist;
			int a = n[1] - g;
			if (a < 0) 
				a = -a;
			dist += a;
			a = n[2] - r;
			if (a < 0) 
				a = -a;
			dist += a;
			if (dist < bestd) {
				bestd = dist;
				bestpos = i;
			}
			int biasdist = dist - ((bias[i]) >> 12);
			if (biasdist < bestbiasd) {
				bestbiasd = biasdist;
				bestbiaspos = i;
			}
			int betafreq = (frequency[i] >> 10);
			frequency[i] -= betafreq;
			bias[i] += (betafreq << 10);
		}
		frequency[bestpos] += (1 << 6);
		bias[bestpos] -= (1 << 16);
		return (bestbiaspos);
	}

	/**
	 * Selection-sorts neurons by element 1. greenIndex[v] then points into the run of neurons whose
	 * element 1 is near v. Values must already be within 0..255 (after unbias) or greenIndex is
	 * indexed out of range.
	 */
	public void buildIndex() 
	{
		int previouscol = 0;
		int startpos = 0;
		for (int i = 0; i < 256; i++) 
		{
			int[] p = neurons[i];
			int smallpos = i;
			int smallval = p[1];
			for (int j = i + 1; j < 256; j++) 
			{
				int[] q = neurons[j];
				if (q[1] < smallval) 
				{
					smallpos = j;
					smallval = q[1]; 
				}
			}
			int[] q = neurons[smallpos];
			if (i != smallpos) 
			{
				int temp = q[0];
				q[0] = p[0];
				p[0] = temp;
				
				temp = q[1];
				q[1] = p[1];
				p[1] = temp;
				
				temp = q[2];
				q[2] = p[2];
				p[2] = temp;
				
				temp = q[3];
				q[3] = p[3];
				p[3] = temp;
			}
			if (smallval != previouscol) 
			{
				greenIndex[previouscol] = (startpos + i) >> 1;
				for (int j = previouscol + 1; j < smallval; j++)
					greenIndex[j] = i;
				
				previouscol = smallval;
				startpos = i;
			}
		}
		
		greenIndex[previouscol] = (startpos + 255) >> 1;
		for (int j = previouscol + 1; j < 256; j++)
			greenIndex[j] = 255; 
	}

	public int findClosest(int b, int g, int r) 
	{
		int i = greenIndex[g];
		int j = i - 1;
		// 1000 is above 765, the largest sum of three differences within 0..255, so for in-range
		// values the first neuron examined is accepted.
		int bestd = 1000; 
		int best = -1;

		while (i < 256 || j >= 0) 
		{
			if (i < 256) 
			{
				int[] p = neurons[i];
				int dist = p[1] - g; 
				// Neurons are sorted by element 1, so once the green gap alone reaches bestd, no
				// further neuron in this direction can be closer.
				if (dist >= bestd) 	 
					i = 256; 
				else 
				{
					i++;
					if (dist < 0) 
						dist = -dist;
					
					int a = p[0] - b;
					if (a < 0)
						a = -a;
					dist += a;
					
					if (dist < bestd) 
					{
						a = p[2] - r;
						if (a < 0)
							a = -a;
						dist += a;
						
						if (dist < bestd) 
						{
							bestd = dist;
							best = p[3];
						}
					}
				}
			}
			if (j >= 0) 
			{
				int[] p = neurons[j];
				int dist = g - p[1]; 
				if (dist >= bestd) 	
					j = -1; 
				else 
				{
					j--;
					if (dist < 0) 
						dist = -dist;

					int a = p[0] - b;
					if (a < 0) 
						a = -a;
					dist += a;
					if (dist < bestd) 
					{
						a = p[2] - r;
						if (a < 0)
							a = -a;
						dist += a;
						if (dist < bestd) 
						{
							bestd = dist;
							best = p[3];
						}
					}
				}
			}
		}
		return (best);
	}
}
