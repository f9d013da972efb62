/*
 * Computes an MD4 digest step by step over an int array of at least 24 entries that the caller
 * owns and that holds all the state. Words 0-15 gather the current 64-byte block as little-endian
 * words and 16-19 hold the chaining values A-D. Words 20-21 hold the low and high halves of the
 * message bit count, and 22 and 23 hold the word index and the byte count inside the block.
 * Callers run M4I, then M4U for each piece of data, then M4F to pad and write the 16-byte digest.
 * M4U and M4F call E whenever a block is complete, and E folds that block into words 16-19.
 */
package hob.comm;

public final class m4
{
// MD4 Digest compression fuction MD4E

private static void E( int[] MD4_Array )
{
	// Works on local copies so that words 16-19 still hold the values from before the block for
	// the final sums.
	int a=MD4_Array[16];
	int b=MD4_Array[17];
	int c=MD4_Array[18];
	int d=MD4_Array[19];

// Round 1
	a+= MD4_Array[0] +(0) + (((c^d)&b)^d);	// FF(a,b,c,d,X[0],0,3);
	// The arithmetic right shift copies the sign bit, so the mask keeps only the 3 bits that wrap
	// round, which makes this an unsigned left rotate by 3. Every later rotate by n uses the same
	// pattern with a mask of n ones. Example: 0x80000001 gives 0x00000008 | 4 = 0x0000000C.
	a=a<<3 | (a>>29)&0x7;
	// (((b^c)&a)^c) takes each bit from b where a is 1 and from c where a is 0, which is the
	// round-1 selection function written without a NOT.
	d+= MD4_Array[1] +(0) + (((b^c)&a)^c);	// FF(d,a,b,c,X[1],0,7);
	d=d<<7 | (d>>25)&0x7F;
	c+= MD4_Array[2] +(0) + (((a^b)&d)^b);	// FF(c,d,a,b,X[2],0,11);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[3] +(0) + (((d^a)&c)^a);	// FF(b,c,d,a,X[3],0,19);
	b=b<<19 | (b>>13)&0x7FFFF;

	a+= MD4_Array[4] +(0) + (((c^d)&b)^d);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[5] +(0) + (((b^c)&a)^c);
	d=d<<7 | (d>>25)&0x7F;
	c+= MD4_Array[6] +(0) + (((a^b)&d)^b);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[7] +(0) + (((d^a)&c)^a);
	b=b<<19 | (b>>13)&0x7FFFF;

	a+= MD4_Array[8] +(0) + (((c^d)&b)^d);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[9] +(0) + (((b^c)&a)^c);
	d=d<<7 | (d>>25)&0x7F;
	c+= MD4_Array[10] +(0) + (((a^b)&d)^b);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[11] +(0) + (((d^a)&c)^a);
	b=b<<19 | (b>>13)&0x7FFFF;

	a+= MD4_Array[12] +(0) + (((c^d)&b)^d);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[13] +(0) + (((b^c)&a)^c);
	d=d<<7 | (d>>25)&0x7F;
	c+= MD4_Array[14] +(0) + (((a^b)&d)^b);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[15] +(0) + (((d^a)&c)^a);
	b=b<<19 | (b>>13)&0x7FFFF;

// Round 2
	a+= MD4_Array[0] +(0x5A827999) + ((b&c) | (b&d) | (c&d));		// GG(a,b,c,d,X[0],0x5A827999,3);
	a=a<<3 | (a>>29)&0x7;
	// Round 2 uses the majority function, where a bit is 1 when at least two inputs are 1, and
	// takes words by column: 0,4,8,12, then 1,5,9,13, and so on.
	d+= MD4_Array[4] +(0x5A827999) + ((a&b) | (a&c) | (b&c));		// GG(d,a,b,c,X[4],0x5A827999,5);
	d=d<<5 | (d>>27)&0x1F;
	c+= MD4_Array[8] +(0x5A827999) + ((d&a) | (d&b) | (a&b));		// GG(c,d,a,b,X[8],0x5A827999,9);
	c=c<<9 | (c>>23)&0x1FF;
	b+= MD4_Array[12] +(0x5A827999) + ((c&d) | (c&a) | (d&a));		// GG(b,c,d,a,X[12],0x5A827999,13);
	b=b<<13 | (b>>19)&0x1FFF;

	a+= MD4_Array[1] +(0x5A827999) + ((b&c) | (b&d) | (c&d));		// GG(a,b,c,d,X[1],0x5A827999,3);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[5] +(0x5A827999) + ((a&b) | (a&c) | (b&c));		// GG(d,a,b,c,X[5],0x5A827999,5);
	d=d<<5 | (d>>27)&0x1F;
	c+= MD4_Array[9] +(0x5A827999) + ((d&a) | (d&b) | (a&b));		// GG(c,d,a,b,X[9],0x5A827999,9);
	c=c<<9 | (c>>23)&0x1FF;
	b+= MD4_Array[13] +(0x5A827999) + ((c&d) | (c&a) | (d&a));		// GG(b,c,d,a,X[13],0x5A827999,13);
	b=b<<13 | (b>>19)&0x1FFF;

	a+= MD4_Array[2] +(0x5A827999) + ((b&c) | (b&d) | (c&d));		// GG(a,b,c,d,X[2],0x5A827999,3);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[6] +(0x5A827999) + ((a&b) | (a&c) | (b&c));		// GG(d,a,b,c,X[6],0x5A827999,5);
	d=d<<5 | (d>>27)&0x1F;
	c+= MD4_Array[10] +(0x5A827999) + ((d&a) | (d&b) | (a&b));		// GG(c,d,a,b,X[10],0x5A827999,9);
	c=c<<9 | (c>>23)&0x1FF;
	b+= MD4_Array[14] +(0x5A827999) + ((c&d) | (c&a) | (d&a));		// GG(b,c,d,a,X[14],0x5A827999,13);
	b=b<<13 | (b>>19)&0x1FFF;

	a+= MD4_Array[3] +(0x5A827999) + ((b&c) | (b&d) | (c&d));		// GG(a,b,c,d,X[3],0x5A827999,3);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[7] +(0x5A827999) + ((a&b) | (a&c) | (b&c));		// GG(d,a,b,c,X[7],0x5A827999,5);
	d=d<<5 | (d>>27)&0x1F;
	c+= MD4_Array[11] +(0x5A827999) + ((d&a) | (d&b) | (a&b));		// GG(c,d,a,b,X[11],0x5A827999,9);
	c=c<<9 | (c>>23)&0x1FF;
	b+= MD4_Array[15] +(0x5A827999) + ((c&d) | (c&a) | (d&a));		// GG(b,c,d,a,X[15],0x5A827999,13);
	b=b<<13 | (b>>19)&0x1FFF;

// Round 3
	a+= MD4_Array[0] +(0x6ED9EBA1) + ((b^c)^d);		// HH(a,b,c,d,X[0],0x6ED9EBA1,3);
	a=a<<3 | (a>>29)&0x7;
	// Round 3 uses plain three-way XOR and takes words in the order
	// 0,8,4,12,2,10,6,14,1,9,5,13,3,11,7,15.
	d+= MD4_Array[8] +(0x6ED9EBA1) + ((a^b)^c);		// HH(d,a,b,c,X[8],0x6ED9EBA1,9);
	d=d<<9 | (d>>23)&0x1FF;
	c+= MD4_Array[4] +(0x6ED9EBA1) + ((d^a)^b);		// HH(c,d,a,b,X[4],0x6ED9EBA1,11);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[12] +(0x6ED9EBA1) + ((c^d)^a);	// HH(b,c,d,a,X[12],0x6ED9EBA1,15);
	b=b<<15 | (b>>17)&0x7FFF;

	a+= MD4_Array[2] +(0x6ED9EBA1) + ((b^c)^d);		// HH(a,b,c,d,X[2],0x6ED9EBA1,3);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[10] +(0x6ED9EBA1) + ((a^b)^c);	// HH(d,a,b,c,X[10],0x6ED9EBA1,9);
	d=d<<9 | (d>>23)&0x1FF;
	c+= MD4_Array[6] +(0x6ED9EBA1) + ((d^a)^b);		// HH(c,d,a,b,X[6],0x6ED9EBA1,11);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[14] +(0x6ED9EBA1) + ((c^d)^a);	// HH(b,c,d,a,X[14],0x6ED9EBA1,15);
	b=b<<15 | (b>>17)&0x7FFF;

	a+= MD4_Array[1] +(0x6ED9EBA1) + ((b^c)^d);		// HH(a,b,c,d,X[1],0x6ED9EBA1,3);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[9] +(0x6ED9EBA1) + ((a^b)^c);		// HH(d,a,b,c,X[9],0x6ED9EBA1,9);
	d=d<<9 | (d>>23)&0x1FF;
	c+= MD4_Array[5] +(0x6ED9EBA1) + ((d^a)^b);		// HH(c,d,a,b,X[5],0x6ED9EBA1,11);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[13] +(0x6ED9EBA1) + ((c^d)^a);	// HH(b,c,d,a,X[13],0x6ED9EBA1,15);
	b=b<<15 | (b>>17)&0x7FFF;

	a+= MD4_Array[3] +(0x6ED9EBA1) + ((b^c)^d);		// HH(a,b,c,d,X[3],0x6ED9EBA1,3);
	a=a<<3 | (a>>29)&0x7;
	d+= MD4_Array[11] +(0x6ED9EBA1) + ((a^b)^c);	// HH(d,a,b,c,X[11],0x6ED9EBA1,9);
	d=d<<9 | (d>>23)&0x1FF;
	c+= MD4_Array[7] +(0x6ED9EBA1) + ((d^a)^b);		// HH(c,d,a,b,X[7],0x6ED9EBA1,11);
	c=c<<11 | (c>>21)&0x7FF;
	b+= MD4_Array[15] +(0x6ED9EBA1) + ((c^d)^a);	// HH(b,c,d,a,X[15],0x6ED9EBA1,15);
	b=b<<15 | (b>>17)&0x7FFF;

	// The sums wrap modulo 2^32 through int overflow, as MD4 needs.
	MD4_Array[16]+=a;		// A = a + AA
	MD4_Array[17]+=b;		// B = b + BB
	MD4_Array[18]+=c;		// C = c + CC
	MD4_Array[19]+=d;		// D = d + DD
}

//----------------------------------------------------------------------------------------------------------------------

// MD4 1-st part digest calculation MD4I

static public void M4I( int[] MD4_Array )
{
	// Sets the MD4 initial chaining values and clears the bit count and the block position. Words
	// 0-15 need no clearing because M4U and M4F assign each word before ORing into it.
	MD4_Array[16] = (0x67452301);
	MD4_Array[17] = (0xEFCDAB89);
	MD4_Array[18] = (0x98BADCFE);
	MD4_Array[19] = (0x10325476);
	MD4_Array[20] = 0;
	MD4_Array[21] = 0;
	MD4_Array[23] = 0;
	MD4_Array[22] = 0;
}

//----------------------------------------------------------------------------------------------------------------------

// MD4 2-nd part digest calculation MD4U

static public void M4U( int[] MD4_Array, byte buf[], int offs, int len )
{
	// A zero length returns before the count changes; otherwise buf must hold len bytes from offs.
	if( len==0 ) return;

	// Update number of bits
	int l = len<<3;
	// The bit count is 64 bits split over two ints. If the low word, read as unsigned, gets
	// smaller after the add, it wrapped, and one is carried into word 21. Example: 0xFFFFFFF8 plus
	// 16 gives 0x00000008, so the high word goes up by one.
	if( ((long)MD4_Array[20] & 0xFFFFFFFFL) > ((long)MD4_Array[20]+l & 0xFFFFFFFFL) )
		{
		MD4_Array[21]++;
		}
	MD4_Array[20] += l;

	int nCharIndex = offs;

	do
	{
		int nIndex = MD4_Array[22];		// current long in MD4_Array
		int nllCB = MD4_Array[23]&3;		// current byte in long (0,1,2,3)
		// A byte count that isn't a multiple of 4 means the previous call stopped inside a word.
		// That word must be finished first, so the copy below starts on a word boundary.
		if( nllCB!=0 )
		{// Finish to collect long
			// By operator precedence this is (4-nllCB)&3: with 1 byte present 3 are missing, with
			// 3 present 1 is missing.
			int i=4 -nllCB&3;			// number of bytes missing in the current long

			if( i>len ) i=len;

			MD4_Array[23] += i;
			len -= i;

			l = 0;
			// The cases fall through, packing i bytes low byte first; the shift below then moves
			// them past the nllCB bytes already in the word. Example: nllCB 1 and bytes x,y,z give
			// l = z<<16|y<<8|x, shifted by 8 into bytes 1-3.
			switch( i )
			{
			case 0: l = (buf[nCharIndex+3]&0xFF) <<24;
			case 3: l |= (buf[nCharIndex+2]&0xFF) <<16;
			case 2: l |= (buf[nCharIndex+1]&0xFF) <<8 &0xFFFF;
			case 1: l |= (buf[nCharIndex]&0xFF) &0xFFFF;
			break;
			}

			int nlShift = nllCB*8;

			if( i==0 ) nCharIndex+=4;
			else nCharIndex+=i;
			MD4_Array[nIndex] |=  ( l << nlShift );

			// The word index advances only once the word is full; a word still short of bytes
			// stays current for the next call.
			if( (MD4_Array[23]&3) == 0 )
				{
				nIndex++;
				MD4_Array[22]++;
				}

			if( len == 0 )
				{
				// Input ended: a block with all 16 words filled is compressed and its position
				// reset, and otherwise the state is kept for the next call.
				if( nIndex < 16 ) return;
				MD4_Array[22] = 0;
				MD4_Array[23] = 0;
				E( MD4_Array );
				return;
				}
		}

		// Word 23 is now a multiple of 4, so the room left, nFill, is copied as whole words plus
		// at most one partial word.
		int nFill = 64 - MD4_Array[23];
		int nCopy = nFill;

		if( nCopy>len ) nCopy=len;

		// Example: 10 bytes into an empty block give nlCnt 2 and ncCnt 2, so words 0 and 1 are
		// full and word 2 holds two bytes in its low half.
		int nlCnt = nCopy / 4;
		int ncCnt = nCopy & 3;

		for( int i = nlCnt; i > 0; i-- )
		{
			l = ((buf[ nCharIndex+3 ]&0xFF)<<24) |
				((buf[ nCharIndex+2 ]&0xFF)<<16) |
				((buf[ nCharIndex+1 ]&0xFF)<<8) |
				((buf[ nCharIndex ]&0xFF));
			nCharIndex+=4;
			MD4_Array[ nIndex ] = l;
			nIndex++;
		}

		if( ncCnt!=0 )
		{
			l = 0;
			switch( ncCnt )
			{
			case 0: l = (buf[nCharIndex+3]&0xFF) <<24;
			case 3: l |= (buf[nCharIndex+2]&0xFF) <<16;
			case 2: l |= (buf[nCharIndex+1]&0xFF) <<8 &0xFFFF;
			case 1: l |= (buf[nCharIndex]&0xFF) &0xFFFF;
			break;
			}

			if(ncCnt==0) nCharIndex+=4;
			else nCharIndex+=ncCnt;

			// Plain assignment clears upper bytes left from an earlier block, so the |= in the
			// partial-word path only merges with zeros.
			MD4_Array[nIndex] = l;
		}

		// Input ran out before the block filled, so the position is saved; the word index points
		// at the partial word, if one was written.
		if( nCopy<nFill )
			{// block not yet full, keep position
			MD4_Array[22] = nIndex & 0xFFFF;
			MD4_Array[23] += nCopy;
			return;
			}

		// Here nCopy equals nFill, so after compressing, len drops by exactly the bytes consumed
		// and reaches 0 when the input ends on a block boundary.
		nIndex = 0;
		MD4_Array[22] = 0;
		MD4_Array[23] = 0;
		E( MD4_Array );
		len -= nFill;
	}
	while( len != 0 );
}

//----------------------------------------------------------------------------------------------------------------------

// MD4 final part digest calculation MD4F

static public void M4F( int[] MD4_Array, byte Digest[], int Offset )
{
	int i;
	int nIndex = MD4_Array[22];			// Last long in MD4_Array
	int nllCB = MD4_Array[23]&0x3;		// current byte in long (0,1,2,3)

	// The 0x80 marker goes right after the last data byte: it is ORed into the partial word at
	// byte nllCB, or it starts a fresh word when the last word was full.
	if( nllCB != 0 ) MD4_Array[nIndex] |=  ( 0x80<<(nllCB*8) );	// pad byte == 0x80
	else MD4_Array[nIndex] = 0x80;
	nIndex++;

	// The 8-byte length must start at byte 56; nPadding is the room left before it.
	int nPadding = 56 -MD4_Array[23];

	// With 56 or more bytes in the block there is no room for the length. The rest of this block
	// is zeroed and compressed, and the length goes into a second block whose first 56 bytes are
	// zero. Example: 58 bytes with nllCB 2 put the marker in word 14; nPadding is 6-2=4, so word
	// 15 is zeroed.
	if( nPadding <= 0 )
		{
		nPadding = 64-MD4_Array[23];
		// The marker word is already written, so its bytes past the data are taken off the
		// padding.
		nPadding -= 4-nllCB;

		i = nPadding/4;

		for( ; i != 0; i-- )
			{
			MD4_Array[ nIndex ] = 0;
			nIndex++;
			}

		E( MD4_Array );

		nIndex = 0;
		nPadding = 56;
		}
	else nPadding -= 4-nllCB;

	// Example: 20 bytes put the marker in word 5 and give nPadding 36-4=32, so words 6-13 are
	// zeroed and the length fills words 14 and 15.
	i = nPadding/4;

	for( ; i!= 0; i-- )
	{
		MD4_Array[ nIndex ] = 0;
		nIndex++;
	}

	// The bit count is stored low word first, giving a little-endian 64-bit length.
	MD4_Array[ nIndex ] = MD4_Array[20];
	nIndex++;
	MD4_Array[ nIndex ] = MD4_Array[21];

	E( MD4_Array );

	// A, B, C and D are each written low byte first into 16 bytes from Offset. The state is not
	// reset, so a new digest needs M4I first.
	Digest[ Offset ] = (byte)(MD4_Array[16] & 0xFF);
	Digest[ Offset+1 ] = (byte)(MD4_Array[16] >> 8 & 0xFF);
	Digest[ Offset+2 ] = (byte)(MD4_Array[16] >> 16 & 0xFF);
	Digest[ Offset+3 ] = (byte)(MD4_Array[16] >> 24 & 0xFF);
	Digest[ Offset+4 ] = (byte)(MD4_Array[17] & 0xFF);
	Digest[ Offset+4+1 ] = (byte)(MD4_Array[17] >> 8 & 0xFF);
	Digest[ Offset+4+2 ] = (byte)(MD4_Array[17] >> 16 & 0xFF);
	Digest[ Offset+4+3 ] = (byte)(MD4_Array[17] >> 24 & 0xFF);
	Digest[ Offset+8 ] = (byte)(MD4_Array[18] & 0xFF);
	Digest[ Offset+8+1 ] = (byte)(MD4_Array[18] >> 8 & 0xFF);
	Digest[ Offset+8+2 ] = (byte)(MD4_Array[18] >> 16 & 0xFF);
	Digest[ Offset+8+3 ] = (byte)(MD4_Array[18] >> 24 & 0xFF);
	Digest[ Offset+12 ] = (byte)(MD4_Array[19] & 0xFF);
	Digest[ Offset+12+1 ] = (byte)(MD4_Array[19] >> 8 & 0xFF);
	Digest[ Offset+12+2 ] = (byte)(MD4_Array[19] >> 16 & 0xFF);
	Digest[ Offset+12+3 ] = (byte)(MD4_Array[19] >> 24 & 0xFF);
}

}
